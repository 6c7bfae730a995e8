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

/**
 * Runs scenarios written with ' for ": given inline, or a file of src/test/resources/scenarios with some
 * top-level keys replaced.
 */
public final class ScenarioFiles {

    private ScenarioFiles() {
    }

    public static Outcome run(String scenario) {
        return OperationRunner.run(scenario.replace('\'', '"'));
    }

    public static Outcome run(String name, String overrides) {
        try {
            JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(
                    Paths.get("src/test/resources/scenarios", name + ".json")), StandardCharsets.UTF_8));
            scenario.putAll(JSON.parseObject(overrides.replace('\'', '"')));
            return OperationRunner.run(scenario.toJSONString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
