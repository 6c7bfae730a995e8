// Stand-in for the host platform: see the class comment below.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Stand-in for the host platform: the base of a validator. The host hands it the operation's data
 * entities and option, calls validate(), and leaves every entity with an error out of the rest of the
 * operation.
 */
public class AbstractValidator {

    /** An error found by a validator: the entity it is about and the message. */
    public static final class ValidationError {
        public final ExtendedDataEntity entity;
        public final String message;

        ValidationError(ExtendedDataEntity entity, String message) {
            this.entity = entity;
            this.message = message;
        }
    }

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];

    private OperateOption option = new OperateOption();

    private String operateKey;

    private final List<ValidationError> errors = new ArrayList<>();

    /**
     * The body is empty here, so a subclass that does not override it reports nothing, whereas the
     * platform declares validate abstract.
     */
    public void validate() {
    }

    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, String operateKey) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.operateKey = operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new ValidationError(dataEntity, message));
    }

    /**
     * A fatal error is stored the same way as an ordinary one here, whereas the platform gives it
     * a fatal error level.
     */
    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new ValidationError(dataEntity, message));
    }

    public List<ValidationError> getErrors() {
        return errors;
    }
}
