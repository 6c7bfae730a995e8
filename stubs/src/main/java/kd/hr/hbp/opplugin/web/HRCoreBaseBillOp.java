// Stand-in for the host platform: see the class comment below.
package kd.hr.hbp.opplugin.web;

/**
 * Stand-in for the host platform: the base of a bill operation plug-in; it runs as HRDataBaseOp does.
 */
public abstract class HRCoreBaseBillOp extends HRDataBaseOp {
}
