package support.lib.util.inject;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

import support.lib.util.ResUtils;
import support.lib.util.annotation.ViewIdRef;

/**
 * Fills the view fields of a view from its children: each field gets the view whose id is named by its ViewIdRef,
 * or by the field's own name.
 */
public class ViewInjector {
    public static void inject(View target, Context context) {
        for (Field field : target.getClass().getDeclaredFields()) {
            if (!View.class.isAssignableFrom(field.getType())) {
                continue;
            }
            ViewIdRef ref = field.getAnnotation(ViewIdRef.class);
            int id = ResUtils.getResId(context, "id", ref != null ? ref.value() : field.getName());
            if (id == 0) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, target.findViewById(id));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
