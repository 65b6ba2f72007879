package lib.json.parse.token;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The full generic type T, read from an anonymous subclass: new TypeTokenHelper&lt;List&lt;X&gt;&gt;() {}.getType().
 */
public abstract class TypeTokenHelper<T> {
    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
