// Stand-in for the host platform: see the class comment below.
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * Stand-in for the host platform: runs one operation the way the host does, from a scenario (JSON):
 * it fills the store, prepares the data entities, asks the plug-ins for their fields and validators,
 * runs the validators (an entity with an error is left out), then the transaction events and the
 * operation's own work (save writes, delete removes, enable sets "enable" to "1" and writes), rolling the
 * store back when the operation or a validator throws.
 * Usage: OperationRunner scenario.json - prints the outcome and the store after, as JSON.
 */
public final class OperationRunner {

    private static final Pattern LANG = Pattern.compile("[a-z]{2}_[A-Z]{2}");

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    /** What came of an operation. */
    public static final class Outcome {
        /** The validation messages, and the index of the row each is about. */
        public final List<String> errors = new ArrayList<>();
        public final List<Integer> errorRows = new ArrayList<>();
        public final List<String> errorBillNos = new ArrayList<>();
        /** "done", "cancelled", "stopped" (validation left no entity) or "threw". */
        public String result;
        public Throwable error;
        public OperateOption option;
        /** The fields the plug-ins asked the host to load. */
        public final Set<String> fieldKeys = new LinkedHashSet<>();
        /** The operation's data entities, as the plug-ins left them. */
        public DynamicObject[] dataEntities;
    }

    private OperationRunner() {
    }

    public static void main(String[] args) throws Exception {
        String scenario = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        Outcome outcome = run(scenario);
        System.out.println(report(outcome));
        if (outcome.error != null) {
            outcome.error.printStackTrace();
        }
    }

    public static Outcome run(String scenarioJson) {
        JSONObject scenario = JSON.parseObject(scenarioJson, Feature.OrderedField);
        Store.reset();
        Recorder.reset();
        RequestContext.get().setCurrUserId(scenario.getLongValue("user"));
        JSONObject db = scenario.getJSONObject("db");
        if (db != null) {
            for (String entity : db.keySet()) {
                for (Object row : db.getJSONArray(entity)) {
                    Store.save(entity, toDynamicObject(entity, (JSONObject) row));
                }
            }
        }
        String entity = scenario.getString("entity");
        String operation = scenario.getString("operation");
        Outcome outcome = new Outcome();
        outcome.option = new OperateOption();
        JSONObject option = scenario.getJSONObject("option");
        if (option != null) {
            option.forEach((k, v) -> outcome.option.setVariableValue(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
        }
        outcome.dataEntities = dataEntities(scenario, entity);
        try {
            runOperation(scenario, entity, operation, outcome);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return outcome;
    }

    private static DynamicObject[] dataEntities(JSONObject scenario, String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        if (scenario.containsKey("ids")) {
            for (Object id : scenario.getJSONArray("ids")) {
                DynamicObject row = Store.get(entity, id);
                if (row == null) {
                    throw new IllegalArgumentException("no " + entity + " with id " + id + " in db");
                }
                rows.add(row);
            }
        }
        if (scenario.containsKey("data")) {
            for (Object data : scenario.getJSONArray("data")) {
                DynamicObject row = toDynamicObject(entity, (JSONObject) data);
                row.getDataEntityState().setFromDatabase(Store.get(entity, row.getPkValue()) != null);
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    private static void runOperation(JSONObject scenario, String entity, String operation, Outcome outcome)
            throws ReflectiveOperationException {
        List<HRDataBaseOp> plugins = new ArrayList<>();
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs(outcome.dataEntities);
        PreparePropertysEventArgs fieldArgs = new PreparePropertysEventArgs();
        for (String name : strings(scenario, "plugins")) {
            HRDataBaseOp plugin = (HRDataBaseOp) Class.forName(name).getDeclaredConstructor().newInstance();
            plugin.initialize(new DynamicObjectType(entity), outcome.option);
            plugin.onPreparePropertys(fieldArgs);
            plugins.add(plugin);
        }
        outcome.fieldKeys.addAll(fieldArgs.getFieldKeys());
        for (String name : strings(scenario, "validators")) {
            validatorArgs.addValidator((AbstractValidator) Class.forName(name).getDeclaredConstructor().newInstance());
        }
        for (HRDataBaseOp plugin : plugins) {
            plugin.onAddValidators(validatorArgs);
        }
        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (int i = 0; i < outcome.dataEntities.length; i++) {
            valid.add(new ExtendedDataEntity(outcome.dataEntities[i], i));
        }
        Object snapshot = Store.snapshot();
        try {
            for (AbstractValidator validator : validatorArgs.getValidators()) {
                validator.initialize(valid.toArray(new ExtendedDataEntity[0]), outcome.option, operation);
                validator.validate();
                for (AbstractValidator.ValidationError error : validator.getErrors()) {
                    outcome.errors.add(error.message);
                    outcome.errorRows.add(error.entity.getDataEntityIndex());
                    outcome.errorBillNos.add(error.entity.getBillNo());
                    valid.remove(error.entity);
                }
            }
            if (valid.isEmpty() && outcome.dataEntities.length > 0) {
                outcome.result = "stopped";
                return;
            }
            DynamicObject[] entities = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
            BeforeOperationArgs before = new BeforeOperationArgs(entities, valid);
            for (HRDataBaseOp plugin : plugins) {
                plugin.beforeExecuteOperationTransaction(before);
            }
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(entities);
            for (HRDataBaseOp plugin : plugins) {
                plugin.beginOperationTransaction(begin);
            }
            if (before.isCancelOperation() || begin.isCancelOperation()) {
                outcome.result = "cancelled";
                return;
            }
            for (DynamicObject dataEntity : entities) {
                if ("save".equals(operation)) {
                    Store.save(entity, dataEntity);
                } else if ("delete".equals(operation)) {
                    Store.delete(entity, dataEntity.getPkValue());
                } else if ("enable".equals(operation)) {
                    dataEntity.set("enable", "1");
                    Store.save(entity, dataEntity);
                }
            }
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(entities);
            for (HRDataBaseOp plugin : plugins) {
                plugin.endOperationTransaction(end);
            }
            AfterOperationArgs after = new AfterOperationArgs(entities);
            for (HRDataBaseOp plugin : plugins) {
                // A RuntimeException thrown here is caught below and rolls the store back, so the
                // save or delete is undone. On the host platform this event comes after the
                // transaction has committed, so a throw there does not undo the stored data.
                plugin.afterExecuteOperationTransaction(after);
            }
            outcome.result = "done";
        } catch (RuntimeException e) {
            Store.rollback(snapshot);
            outcome.result = "threw";
            outcome.error = e;
        }
    }

    private static List<String> strings(JSONObject scenario, String key) {
        JSONArray array = scenario.getJSONArray(key);
        return array == null ? new ArrayList<>() : array.toJavaList(String.class);
    }

    /** A JSON object as a data entity: nested objects are references, arrays of objects are entries. */
    public static DynamicObject toDynamicObject(String type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        json.forEach((key, value) -> row.set(key, toValue(key, value)));
        return row;
    }

    private static Object toValue(String key, Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (!object.isEmpty() && object.keySet().stream().allMatch(k -> LANG.matcher(k).matches())) {
                LocaleString text = new LocaleString();
                object.forEach((k, v) -> text.put(k, String.valueOf(v)));
                return text;
            }
            return toDynamicObject(key, object);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (array.isEmpty() || array.get(0) instanceof JSONObject) {
                DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType(key));
                for (Object entry : array) {
                    entries.add(toDynamicObject(key, (JSONObject) entry));
                }
                return entries;
            }
            return new ArrayList<>(array);
        }
        if (value instanceof String && DATE.matcher((String) value).matches()) {
            return new Timestamp(parseDate((String) value).getTime());
        }
        return value;
    }

    /** A date written "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss". */
    public static java.util.Date parseDate(String text) {
        try {
            return HRDateTimeUtils.parseDate(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The outcome and the store after, as JSON. */
    public static String report(Outcome outcome) {
        Map<String, Object> report = new LinkedHashMap<>();
        List<Object> errors = new ArrayList<>();
        for (int i = 0; i < outcome.errors.size(); i++) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("row", outcome.errorRows.get(i));
            if (outcome.errorBillNos.get(i) != null) {
                error.put("billNo", outcome.errorBillNos.get(i));
            }
            error.put("message", outcome.errors.get(i));
            errors.add(error);
        }
        report.put("validationErrors", errors);
        report.put("result", outcome.result);
        if (outcome.error != null) {
            report.put("error", String.valueOf(outcome.error));
        }
        if (!outcome.fieldKeys.isEmpty()) {
            report.put("fieldKeys", outcome.fieldKeys);
        }
        report.put("option", outcome.option.getVariables());
        Map<String, Object> recorded = new LinkedHashMap<>();
        recorded.put("messages", toJson(Recorder.messages));
        recorded.put("workflow", Recorder.workflow);
        recorded.put("licence", Recorder.licence);
        recorded.put("attachments", Recorder.attachments);
        report.put("recorded", recorded);
        Map<String, Object> store = new LinkedHashMap<>();
        for (String entity : Store.entities()) {
            List<Object> rows = new ArrayList<>();
            Store.rows(entity).forEach(row -> rows.add(toJson(row)));
            store.put(entity, rows);
        }
        report.put("store", store);
        return JSON.toJSONString(report, SerializerFeature.PrettyFormat, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((k, v) -> map.put(k, toJson(v)));
            return map;
        }
        if (value instanceof LocaleString) {
            return new LinkedHashMap<>((LocaleString) value);
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            ((Iterable<?>) value).forEach(v -> list.add(toJson(v)));
            return list;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object v : (Object[]) value) {
                list.add(toJson(v));
            }
            return list;
        }
        if (value instanceof java.util.Date) {
            return value.toString();
        }
        return value;
    }
}
