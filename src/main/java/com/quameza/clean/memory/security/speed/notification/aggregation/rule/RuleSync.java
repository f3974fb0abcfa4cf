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

import d.a.b.b_2;
import d.a.b.c_2;
import d.a.b.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class RuleSync {

    public static boolean isNotificationEnabled(Context context, int type) {
        if (type == 1) {
            return NotificationRuleStore.isRuleExpired(context);
        }
        return false;
    }

    public static void syncRules(Context context, int type, d_2 payload) {
        if (payload != null) {
            List<NotificationEntry> rules = (List<NotificationEntry>) new QueryRequest(
                    context, payload).execute(String.valueOf(type));
            if (rules != null) {
                context.getContentResolver().delete(RuleProvider.ruleUri, null,
                        null);
                if (rules != null && rules.size() > 0) {
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    for (NotificationEntry rule : rules) {
                        ContentProviderOperation operation = ContentProviderOperation
                                .newInsert(RuleProvider.ruleUri)
                                .withValue("pkg", rule.packageName)
                                .withValue("nid", rule.notificationId)
                                .withValue("rule", RuleSync.encodeRule(rule))
                                .withYieldAllowed(true).build();
                        operations.add(operation);
                    }
                    try {
                        context.getContentResolver().applyBatch(
                                RuleProvider.authority, operations);
                    } catch (RemoteException | OperationApplicationException e) {
                    }
                }
            }
        }
    }

    public static d_2 buildPackageRequest(Set<String>
                                                  packageNames) {
        if (packageNames != null && !packageNames.isEmpty()) {
            try {
                final d_2 payload = new d_2();
                final b_2 packages = new b_2();
                d_2 json;
                for (String packageName : packageNames) {
                    json = new d_2();
                    json.a("pkg", (Object) packageName);
                    packages.a(json);
                }
                payload.a("data", packages);
                return payload;
            } catch (c_2 e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String encodeRule(NotificationEntry rule) {
        if (rule != null) {
            JSONObject notificationInfo = new JSONObject();
            try {
                notificationInfo.put("pkg", rule.packageName)
                        .put("nid", rule.notificationId).put("type", rule.type)
                        .put("cate", rule.block);
                return StringCipher.transform(notificationInfo.toString(), -15);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static d_2 buildRuleRequest(NotificationEntry entry) {
        if (entry != null) {
            d_2 json = new d_2();
            b_2 array = new b_2();
            d_2 rule = new d_2();
            try {
                rule.a("pkg", (Object) entry.packageName)
                        .a("nid", entry.notificationId)
                        .a("tag", (Object) entry.tag)
                        .a("key", (Object) entry.notificationKey);
                array.a(rule);
                json.a("data", array);
                return json;
            } catch (c_2 e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
