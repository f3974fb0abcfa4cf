package com.quameza.clean.memory.security.speed.notif;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.fw.basemodules.utils.StringCodec;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationRuleStore;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.RuleProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.MarkRequest;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.WhiteListRequest;
import com.quameza.clean.memory.security.speed.notification.aggregation.rule.NotificationAccessRunnable;
import com.quameza.clean.memory.security.speed.notification.aggregation.rule.RuleParser;
import com.quameza.clean.memory.security.speed.notification.aggregation.rule.RuleSync;

import localserver.NotificationRuleServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.quameza.clean.memory.security.speed.notif.NotifTestSupport.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RuleServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationRuleServer server = new NotificationRuleServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configMarkRuleSyncAndWhiteListGoThroughTheLocalServer() throws Exception {
        server.whiteList.add("com.whatsapp");
        server.start(context);

        new NotificationAccessRunnable(context).run();
        SharedPreferences prefs = context.getSharedPreferences("notification", 0);
        assertEquals(1, prefs.getInt("switch_on", 0));
        assertEquals(86400000L, prefs.getLong("switch_timeout", 0));

        JSONObject mark = new JSONObject().put("pkg", PKG).put("nid", 7).put("type", 1).put("value", 2);
        assertEquals(0, new MarkRequest(context, mark).execute());

        RuleSync.syncRules(context, 1, RuleSync.buildPackageRequest(Collections.singleton(PKG)));
        Cursor rules = context.getContentResolver().query(RuleProvider.ruleUri, null, null, null, null);
        rules.moveToFirst();
        assertEquals(1, rules.getCount());
        assertEquals(7, rules.getInt(rules.getColumnIndexOrThrow("nid")));
        assertEquals(2, RuleParser.parseType(rules.getString(rules.getColumnIndexOrThrow("rule"))));
        rules.close();
        assertFalse(NotificationRuleStore.isRuleExpired(context));

        String whiteList = StringCodec.decode((String) new WhiteListRequest(context).execute(), -15);
        assertEquals("com.whatsapp", new JSONObject(whiteList).getJSONObject("data").getJSONArray("list").getString(0));
    }
}
