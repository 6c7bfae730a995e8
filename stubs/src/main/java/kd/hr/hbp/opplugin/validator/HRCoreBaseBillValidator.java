// Stand-in for the host platform: see the class comment below.
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

/**
 * Stand-in for the host platform: the base of the HR bill validators.
 */
public abstract class HRCoreBaseBillValidator extends AbstractValidator {
}
