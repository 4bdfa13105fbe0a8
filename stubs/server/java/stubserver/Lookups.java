// A stand-in for the app's backend, which can't be had: the fixed lookup tables (countries,
// states, cities, castes, subcastes) and credit packages, read from /stubserver/seed.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

/** Read-only seed data and the lookup actions built from it. */
final class Lookups {

    /** A seed table whose items have "<prefix>_id" and "<prefix>_name", and maybe a parent id. */
    enum Table {
        COUNTRIES("countries", "country", null),
        STATES("states", "state", "country_id"),
        CITIES("cities", "city", "state_id"),
        CASTES("castes", "caste", null),
        SUBCASTES("subcastes", "subcaste", "caste_id");

        final String key;
        final String idKey;
        final String nameKey;
        final String parentKey;

        Table(String key, String prefix, String parentKey) {
            this.key = key;
            this.idKey = prefix + "_id";
            this.nameKey = prefix + "_name";
            this.parentKey = parentKey;
        }
    }

    private final JSONObject seed;

    private Lookups(JSONObject seed) {
        this.seed = seed;
    }

    static Lookups load() throws IOException {
        try (InputStream in = Lookups.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IOException("/stubserver/seed.json is not on the classpath");
            }
            return new Lookups(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("/stubserver/seed.json is not valid JSON", e);
        }
    }

    /** Items {id, name} of the table whose parent id is in parents; all items when parents is null. */
    JSONArray items(Table table, Set<String> parents) throws JSONException {
        JSONArray all = seed.getJSONArray(table.key);
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (parents == null || parents.contains(row.getString(table.parentKey))) {
                items.put(new JSONObject()
                        .put(table.idKey, row.getString(table.idKey))
                        .put(table.nameKey, row.getString(table.nameKey)));
            }
        }
        return items;
    }

    /** The name of the item with that id, or null when there is none. */
    String name(Table table, String id) throws JSONException {
        JSONArray all = seed.getJSONArray(table.key);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(table.idKey).equals(id)) {
                return all.getJSONObject(i).getString(table.nameKey);
            }
        }
        return null;
    }

    /** Items {id, name} for the ids of a comma list, in its order, skipping unknown ids. */
    JSONArray named(Table table, String commaList) throws JSONException {
        JSONArray items = new JSONArray();
        for (String id : Replies.ids(commaList)) {
            String name = name(table, id);
            if (name != null) {
                items.put(new JSONObject().put(table.idKey, id).put(table.nameKey, name));
            }
        }
        return items;
    }

    /** Credit points of the package, or -1 when there is no such package. */
    int packageCreditPoints(String packageId) throws JSONException {
        JSONArray packages = seed.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            if (packages.getJSONObject(i).getString("package_id").equals(packageId)) {
                return packages.getJSONObject(i).getInt("package_credit_points");
            }
        }
        return -1;
    }

    // ---- lookup actions ----

    JSONObject countries() throws JSONException {
        return Replies.data(items(Table.COUNTRIES, null));
    }

    JSONObject states(String countryId) throws JSONException {
        return Replies.nonEmpty(items(Table.STATES, Set.of(countryId)));
    }

    /** A known state without cities gives "true" with [] (the app then hides the optional city row). */
    JSONObject cities(String stateId) throws JSONException {
        if (name(Table.STATES, stateId) == null) {
            return Replies.result(false);
        }
        return Replies.data(items(Table.CITIES, Set.of(stateId)));
    }

    JSONObject castes() throws JSONException {
        return Replies.data(items(Table.CASTES, null));
    }

    JSONObject subcastes(String casteId) throws JSONException {
        return Replies.nonEmpty(items(Table.SUBCASTES, Set.of(casteId)));
    }

    /** countryIds is a comma list; "" or one containing the client's "Any" id 0 means all countries. */
    JSONObject statesForCountries(String countryIds) throws JSONException {
        return Replies.nonEmpty(items(Table.STATES, anyOrIds(countryIds)));
    }

    JSONObject citiesForStates(String stateIds) throws JSONException {
        return Replies.nonEmpty(items(Table.CITIES, anyOrIds(stateIds)));
    }

    JSONObject packages() throws JSONException {
        JSONArray packages = seed.getJSONArray("packages");
        JSONArray items = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            items.put(new JSONObject()
                    .put("package_id", p.getString("package_id"))
                    .put("package_name", p.getString("package_name"))
                    .put("package_amount", String.format(Locale.ROOT, "%.2f", p.getDouble("package_amount")))
                    .put("package_credit_points", p.getString("package_credit_points")));
        }
        JSONObject payee = seed.getJSONObject("payee");
        return Replies.data(items)
                .put("payee_vpa", payee.getString("payee_vpa"))
                .put("payee_name", payee.getString("payee_name"))
                .put("merchant_code", payee.getString("merchant_code"));
    }

    private static Set<String> anyOrIds(String commaList) {
        Set<String> ids = Replies.ids(commaList);
        return ids.isEmpty() || ids.contains("0") ? null : ids;
    }
}
