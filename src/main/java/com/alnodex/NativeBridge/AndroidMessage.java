package com.alnodex.NativeBridge;

/** One message from native code. Element 0 is the command; numbers arrive as text. */
public class AndroidMessage
{
    private final String[] data;

    public AndroidMessage(String[] data)
    {
        this.data = data;
    }

    public String getString(int index)
    {
        return data[index];
    }

    public float getFloat(int index)
    {
        return Float.parseFloat(data[index]);
    }
}
