/*
 * Stands in for the cloud's product catalogue as the add-device pages browse it: the category tree (state
 * "categories", each {id, superId, categoryKey, categoryName, categoryType, categoryImage}; superId 0 is a root),
 * the products of a category, and the whole catalogue grouped by category for the product search. Products are
 * the seed's "products" (the app's products are all of them); these answers give their net and node types as the
 * catalogue's number codes.
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cloudstandin.CloudStandIn.num;
import static cloudstandin.CloudStandIn.page;
import static cloudstandin.CloudStandIn.str;

final class ModulePaths {

    /** Position is the code: NET_LORA 0, NET_WIFI 3, NET_ZIGBEE 4, NET_BT 5, NET_CELLULAR 6, NET_ETHERNET 7, NET_OTHER 8. */
    private static final List<String> NET_TYPES = Arrays.asList("NET_LORA", "", "", "NET_WIFI", "NET_ZIGBEE", "NET_BT",
            "NET_CELLULAR", "NET_ETHERNET", "NET_OTHER");
    private static final List<String> NODE_TYPES = Arrays.asList("DEVICE", "GATEWAY");

    private final CloudStandIn cloud;

    private ModulePaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        ModulePaths paths = new ModulePaths(cloud);
        cloud.paths.put("/living/awss/enrollee/category/root/list", (q, c) -> paths.categories(0));
        cloud.paths.put("/living/awss/enrollee/category/child/list", (q, c) -> paths.categories(num(q, "superId", -1)));
        cloud.paths.put("/awss/enrollee/product/list", (q, c) -> page(paths.products(str(q, "categoryKey")), q, "items"));
        cloud.paths.put("/awss/enrollee/product/all/list", (q, c) -> paths.catalogue());
        cloud.paths.put("/thing/productInfo/getByAppKey", (q, c) -> paths.products(null));
    }

    private JsonArray categories(int superId) {
        JsonArray found = new JsonArray();
        if (!cloud.state().has("categories")) {
            return found;
        }
        for (JsonElement one : cloud.list("categories")) {
            if (num(one.getAsJsonObject(), "superId", 0) == superId) {
                found.add(one);
            }
        }
        return found;
    }

    /** The products of a category (all of them for none), as the catalogue lists them. */
    private JsonArray products(String categoryKey) {
        JsonArray found = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : cloud.map("products").entrySet()) {
            JsonObject product = entry.getValue().getAsJsonObject();
            if (categoryKey != null && !categoryKey.equals(str(product, "categoryKey"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("productKey", entry.getKey());
            item.addProperty("productName", str(product, "productName"));
            item.addProperty("name", str(product, "productName"));
            item.addProperty("categoryKey", str(product, "categoryKey"));
            item.addProperty("categoryName", str(product, "categoryName"));
            item.addProperty("netType", NET_TYPES.indexOf(str(product, "netType")));
            item.addProperty("nodeType", NODE_TYPES.indexOf(str(product, "nodeType")));
            item.addProperty("image", str(product, "image"));
            item.addProperty("productImage", str(product, "image"));
            found.add(item);
        }
        return found;
    }

    /** Every product, in groups by category: [{categoryKey, categoryName, productList}]. */
    private JsonArray catalogue() {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement one : products(null)) {
            JsonObject product = one.getAsJsonObject();
            JsonObject group = groups.get(str(product, "categoryKey"));
            if (group == null) {
                group = new JsonObject();
                group.addProperty("categoryKey", str(product, "categoryKey"));
                group.addProperty("categoryName", str(product, "categoryName"));
                group.add("productList", new JsonArray());
                groups.put(str(product, "categoryKey"), group);
            }
            group.getAsJsonArray("productList").add(product);
        }
        JsonArray all = new JsonArray();
        groups.values().forEach(all::add);
        return all;
    }
}
