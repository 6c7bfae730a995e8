// Stand-in for the host platform: what the history service answers with; the callers read none of it.
package kd.hr.hbp.common.model.history.param;

public class HisCreateVersionReturnData {
}
