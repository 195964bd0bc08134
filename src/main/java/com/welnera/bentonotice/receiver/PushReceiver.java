package com.welnera.bentonotice.receiver;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

// SKELETON: to be written for real
public class PushReceiver extends PushMessageReceiver {
}
