package com.alnodex.NativeBridge;

import java.util.ArrayList;

/** Collects the items of one message for native code, in the order they are added. */
public class AndroidMessageBuilder
{
    private final ArrayList<String> items = new ArrayList<String>();

    public void Add(String item)
    {
        items.add(item);
    }

    public void Add(int item)
    {
        items.add(Integer.toString(item));
    }

    public String[] CreateData()
    {
        return items.toArray(new String[items.size()]);
    }

    public void Send()
    {
        AndroidNativeBridge.SendMessage(CreateData());
    }
}
