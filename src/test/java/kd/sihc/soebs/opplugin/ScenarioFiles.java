/*
 * Test helper that feeds JSON scenarios to the host's OperationRunner. A scenario is either given
 * inline with ' in place of ", or loaded from a file under src/test/resources/scenarios with some
 * top-level keys overridden.
 */
package kd.sihc.soebs.opplugin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.OperationRunner;
import host.OperationRunner.Outcome;
import host.Store;

/**
 * Runs scenarios written with ' for ": given inline, or a file of src/test/resources/scenarios with some
 * top-level keys replaced.
 */
public final class ScenarioFiles {

    private ScenarioFiles() {
    }

    public static Outcome run(String scenario) {
        // Every ' becomes ", so inline scenarios cannot contain a real apostrophe.
        return OperationRunner.run(scenario.replace('\'', '"'));
    }

    /** A field of a stored row, as a string. */
    public static String field(String entity, long id, String field) {
        return Store.get(entity, id).getString(field);
    }

    /**
     * The file is read as UTF-8 from a path relative to the working directory. Only the override
     * text has its quotes converted; the file must already be valid JSON.
     */
    public static Outcome run(String name, String overrides) {
        try {
            JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(
                    Paths.get("src/test/resources/scenarios", name + ".json")), StandardCharsets.UTF_8));
            // putAll replaces whole top-level keys. An override containing 'db' replaces the
            // file's entire db section rather than merging rows into it.
            scenario.putAll(JSON.parseObject(overrides.replace('\'', '"')));
            return OperationRunner.run(scenario.toJSONString());
        } catch (IOException e) {
            // A missing or unreadable file is rethrown as UncheckedIOException, so callers do not
            // have to declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}
