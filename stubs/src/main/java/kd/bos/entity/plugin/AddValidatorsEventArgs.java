// Stand-in for the host platform: see the class comment below.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Stand-in for the host platform: the validators a plug-in adds to its operation, and its data entities.
 */
public class AddValidatorsEventArgs {

    private final List<AbstractValidator> validators = new ArrayList<>();

    private final DynamicObject[] dataEntities;

    public AddValidatorsEventArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
