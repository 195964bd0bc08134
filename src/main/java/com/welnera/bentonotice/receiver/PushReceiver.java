/*
 * Receives the push SDK's messages. A tapped notification whose content is a PushContent in JSON
 * opens that team's TeamDetailActivity with the extras it reads: "7" tid, "14" nid, "12" type
 * ("affiche" opens the messages tab). Any other content opens nothing.
 */
package com.welnera.bentonotice.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welnera.bentonotice.activity.TeamDetailActivity;
import com.welnera.bentonotice.model.PushContent;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.LogUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		LogUtil.d("push clicked: " + message.getContent());
		PushContent pushContent = JsonUtil.fromJson(message.getContent(), PushContent.class);
		if (pushContent == null || TextUtils.isEmpty(pushContent.tid)) {
			return;
		}
		Intent intent = new Intent(context, TeamDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("7", pushContent.tid);
		intent.putExtra("14", pushContent.nid);
		intent.putExtra("12", pushContent.type);
		context.startActivity(intent);
	}
}
