// Stand-in for the host platform: see the class comment below.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: the fields a plug-in asks the host to load.
 */
public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
