/*
 * Builds the JSON payloads sent to the server and replaces the locally stored rules with the
 * server's answer. buildPackageRequest turns installed package names into a payload, and syncRules
 * sends it through QueryRequest. syncRules then clears RuleProvider's rule table and batch-inserts
 * one row per returned entry. Each row stores the entry's fields in encoded form through
 * encodeRule, which RuleParser.parseType later reads. buildRuleRequest makes the payload for a
 * single notification.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation.rule;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.QueryRequest;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.RuleProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationRuleStore;
import com.fw.basemodules.utils.StringCipher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RuleSync {

    /**
     * Only type 1 consults NotificationRuleStore.isRuleExpired. Every other type returns false.
     */
    public static boolean isNotificationEnabled(Context context, int type) {
        if (type == 1) {
            return NotificationRuleStore.isRuleExpired(context);
        }
        return false;
    }

    public static void syncRules(Context context, int type, JSONObject payload) {
        if (payload != null) {
            List<NotificationEntry> rules = (List<NotificationEntry>) new QueryRequest(
                    context, payload).execute(String.valueOf(type));
            // A null list, which QueryRequest returns for errors and for an empty lists array,
            // leaves the current rule table untouched.
            if (rules != null) {
                // Delete and insert are separate calls, not one transaction. Readers can briefly
                // see an empty rule table between them.
                context.getContentResolver().delete(RuleProvider.ruleUri, null,
                        null);
                if (rules != null && rules.size() > 0) {
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    for (NotificationEntry rule : rules) {
                        // Each operation inserts pkg and nid in plain form plus the encoded JSON
                        // of the whole entry. withYieldAllowed lets the batch yield the database
                        // between operations.
                        ContentProviderOperation operation = ContentProviderOperation
                                .newInsert(RuleProvider.ruleUri)
                                .withValue("pkg", rule.packageName)
                                .withValue("nid", rule.notificationId)
                                .withValue("rule", RuleSync.encodeRule(rule))
                                .withYieldAllowed(true).build();
                        operations.add(operation);
                    }
                    try {
                        // applyBatch sends every insert to RuleProvider by authority. The method
                        // returns normally whether or not the batch is applied.
                        context.getContentResolver().applyBatch(
                                RuleProvider.authority, operations);
                    } catch (RemoteException | OperationApplicationException e) {
                    }
                }
            }
        }
    }

    public static JSONObject buildPackageRequest(Set<String>
                                                  packageNames) {
        // A null or empty set returns null, and syncRules then does nothing.
        if (packageNames != null && !packageNames.isEmpty()) {
            try {
                final JSONObject payload = new JSONObject();
                final JSONArray packages = new JSONArray();
                JSONObject json;
                for (String packageName : packageNames) {
                    json = new JSONObject();
                    json.put("pkg", packageName);
                    packages.put(json);
                }
                // Example: {"a","b"} becomes {"data":[{"pkg":"a"},{"pkg":"b"}]}, with order
                // following the set's iteration order.
                payload.put("data", packages);
                return payload;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Produces the string stored in the rule column, or null for a null entry. It serializes pkg,
     * nid, type and cate and then applies StringCipher.transform with -15.
     */
    public static String encodeRule(NotificationEntry rule) {
        if (rule != null) {
            JSONObject notificationInfo = new JSONObject();
            try {
                // org.json's put removes the key when given a null value, so a null packageName
                // leaves pkg out of the JSON.
                notificationInfo.put("pkg", rule.packageName)
                        .put("nid", rule.notificationId).put("type", rule.type)
                        .put("cate", rule.category);
                return StringCipher.transform(notificationInfo.toString(), -15);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Wraps one entry's pkg, nid, tag and key in the same {"data":[...]} shape that
     * buildPackageRequest uses. Null tag or key values are left out of the object.
     */
    public static JSONObject buildRuleRequest(NotificationEntry entry) {
        if (entry != null) {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject rule = new JSONObject();
            try {
                rule.put("pkg", entry.packageName)
                        .put("nid", entry.notificationId)
                        .put("tag", entry.tag)
                        .put("key", entry.notificationKey);
                array.put(rule);
                json.put("data", array);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
