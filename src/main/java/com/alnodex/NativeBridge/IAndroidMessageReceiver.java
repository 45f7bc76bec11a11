package com.alnodex.NativeBridge;

/** Receives the messages that native code sends. */
public interface IAndroidMessageReceiver
{
    boolean onReceive(AndroidMessage msg);
}
