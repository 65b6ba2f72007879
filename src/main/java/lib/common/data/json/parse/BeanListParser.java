package lib.common.data.json.parse;

import com.elnoren.fanya.common.model.BaseGearBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Parses JSON arrays into beans: Gson maps the plain fields, then each bean gets its JSON and
 * parses its nested lists itself.
 */
public class BeanListParser<T extends BaseGearBean> {

    public final Class<T> beanClass;
    public final Gson gson = new Gson();

    public BeanListParser(Class<T> beanClass) {
        this.beanClass = beanClass;
    }

    /**
     * A null array gives an empty list; entries that are not objects are skipped.
     */
    public ArrayList<T> parseList(JSONArray array) {
        ArrayList<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            T bean = gson.fromJson(item.toString(), beanClass);
            bean.setJsonData(item);
            bean.parseJsonData();
            list.add(bean);
        }
        return list;
    }

    public ArrayList<T> parseChildList(JSONObject json, String key) {
        return parseList(json.optJSONArray(key));
    }

    /**
     * The bean's JSON field names, comma separated, followed by what the bean appends for its
     * nested lists.
     */
    public String getFields() {
        StringBuilder fields = new StringBuilder();
        for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                if (fields.length() > 0) {
                    fields.append(',');
                }
                fields.append(field.getName());
            }
        }
        try {
            fields.append(beanClass.newInstance().appendUrlParms());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + beanClass, e);
        }
        return fields.toString();
    }
}
