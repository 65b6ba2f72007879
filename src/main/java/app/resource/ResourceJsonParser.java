package app.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.resource.Resource;

import org.json.JSONObject;

import lib.json.GsonProvider;

/**
 * Reads a resource from its JSON; a course (cataid 100000002) gets its content parsed into its Clazz.
 */
public class ResourceJsonParser {
    public static Resource parse(JSONObject json) {
        Resource resource = GsonProvider.getGson().fromJson(json.toString(), Resource.class);
        if ("100000002".equals(resource.getCataid()) && resource.getContent() != null) {
            resource.setContents(GsonProvider.getGson().fromJson(resource.getContent(), Clazz.class));
        }
        return resource;
    }
}
