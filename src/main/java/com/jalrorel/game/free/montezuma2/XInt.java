/*
 * Holds an int in a transformed form. set reverses its 32 bits and XORs the result with a fixed
 * mask, and get undoes both steps. The arithmetic helpers read the value, compute, store it back
 * and return the new plain value. Streams, equals, hashCode and the array helpers work directly on
 * the stored form and never run the transform.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class XInt
{
    /*
	 * Спрятали данные в памяти
	 * Чтобы не залезли в память и не поменяли данные
	 */
    private final int XOR = 0xf75af96e;
    /**
     * Always holds the transformed form, never the plain value.
     */
    private int data;
    private boolean rawOutput = false;
    public XInt(int d)
    {
        set(d);
    }
    public int get()
    {
        // The mask comes off first, then the bits are reversed back. For example, set(1) moves bit
        // 0 to bit 31 before masking, and get moves it back.
        int temp = (data ^ XOR);
        int result = 0;
        for(int count = 0; count < 32; count++)
        {
            result |= ((temp >>> 31-count) & 0x1) << count;
        }
        return result;
    }
    public int set(int o)
    {
        int result = 0;
        for(int count = 0; count < 32; count++)
        {
            result |= ((o >>> 31-count) & 0x1) << count;
        }
        data = XOR ^ result;
        // Returns the plain argument, so add(3) on a value of 7 returns 10.
        return o;
    }
    /**
     * Copies the stored form directly; no transform is needed.
     */
    public void set(XInt xi)
    {
        data = xi.data;
    }
    public int add(int o)
    {
        return set(get() + o);
    }
    public int sub(int o)
    {
        return set(get() - o);
    }
    public int mul(int o)
    {
        return set(get() * o);
    }
    public int div(int o)
    {
        // Dividing by zero throws before set runs, so data stays unchanged; rem behaves the same.
        return set(get() / o);
    }
    public int rem(int o)
    {
        return set(get() % o);
    }
    
	/**
	 * The stream holds the transformed form, so it pairs only with writeTo.
	 */
	public final void readFrom(DataInputStream dis) throws IOException {
		this.data = dis.readInt();
	}
	
	public final void writeTo(DataOutputStream dos) throws IOException {
		dos.writeInt(data);
	}
    public String toString(){
        if(rawOutput){
            return "" + data;
        }else{
            return "" + get();
        }
    }
    /**
     * A null argument passes the cast but fails on .data, and a non-XInt fails the cast; both
     * return false.
     */
    public boolean equals(Object o){
        try{
            XInt xi = (XInt) o;
            return xi.data == data;
        }catch (Throwable e){
            return false;
        }
    }
    /**
     * Matches equals, since both use the stored form.
     */
    public int hashCode(){
        return data;
    }
    /**
     * Each element is a separate object holding the same value.
     */
    public static final XInt[] createArray(int size, int value){
        XInt[] array = new  XInt[size];
        fillArray(array, value);
        return array;
    }
    public static final XInt[] createArray(int[] values){
        XInt[] array = new  XInt[values.length];
        fillArray(array, values);
        return array;
    }
    public static final void fillArray(XInt[] array, int value){
        for(int i = 0; i < array.length; i ++){
            array[i] = new  XInt(value);
        }
    }
    public static final void fillArray(XInt[] array, int[] values){
        for(int i = 0; i < array.length; i ++){
            array[i] = new  XInt(values[i]);
        }
    }
    /**
     * Copies source.length entries; dest must be at least that long and filled with non-null
     * elements.
     */
    public static final void copyArray(XInt[] source, XInt[] dest){
        for(int i = 0; i < source.length; i ++){
            dest[i].data = source[i].data;
        }
    }
    /**
     * The same array, or two nulls, count as equal; comparing stored forms matches comparing plain
     * values because the transform is one-to-one.
     */
    public static final boolean arraysEquals(XInt[] array1, XInt[] array2){
        boolean result = true;
        if(array1 != array2){
            if(array1 == null || array2 == null || array1.length != array2.length){
                result = false;
            }else{
                for(int i = 0; i < array1.length; i ++){
                    if(array1[i].data != array2[i].data){
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
