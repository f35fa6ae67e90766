/*
 * Gives each registered message type one bit of a long and precomputes, for each type, every value
 * up to the sum of all bits that contains that bit. The constructor registers five types, assigns
 * bits with generBasic and fills bitValues in generAllValues, so getBasic and getValues only read
 * finished tables.
 */
package com.quaviro.starapp.database;

import android.util.SparseArray;

import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

public class MsgType {
    public static final int MSG_PUBLIC = 1;
    public static final int MSG_FRIEND = 2;
    public static final int MSG_USER   = 3;
    public static final int MSG_STAR   = 4;
    public static final int MSG_VERIFY = 5;
    public static final int MSG_TOPIC = 6;
    public static final int COUNT      = 5;
    private ArrayList<Integer> allValues;
    private SparseArray<Long> msgBit;
    private SparseArray<ArrayList<Long>> bitValues;
    
    public MsgType(){
        allValues = new ArrayList<Integer>();
        msgBit = new SparseArray<Long>();        
        bitValues = new SparseArray<ArrayList<Long>>();
        //该处添加新的消息类型
        allValues.add(MsgType.MSG_PUBLIC);
        allValues.add(MsgType.MSG_FRIEND);  
        allValues.add(MsgType.MSG_USER);   
        allValues.add(MsgType.MSG_STAR); 
        allValues.add(MsgType.MSG_VERIFY);
        
        for(int type : allValues){
            msgBit.put(type, generBasic(type));
            bitValues.put(type, new ArrayList<Long>());
        }
        generAllValues();
    }
    
    /**
     * 得到指定类型的基因值
     * @param type
     * @return
     */
    public long getBasic(int type){
        // type must be one of the five registered in the constructor; otherwise the lookup returns
        // null and unboxing it to long throws NullPointerException.
        return msgBit.get(type);
    }
    
    /**
     * 得到该类型所有可能的枚举值，用来查询某类型所有的消息
     * @param type
     * @return
     */
    public ArrayList<Long> getValues(int type){
        return bitValues.get(type);
    }
    
    /**
     * 生产消息类型的基因，用来区分在同一消息列中处于不同类型的消息
     * （例如：处于消息列中的用户消息）
     * @param pos
     * @return
     */
    private long generBasic(int pos){
        // The type number picks the bit: 1 gives 1, 2 gives 2, 3 gives 4, 5 gives 16; pos 1 or
        // lower stays 1.
        long basic = 1;
        if(pos > 1){
            basic <<= pos - 1;
        }
        return basic;
    }
    
    private void generAllValues(){
        // max is the sum of all registered bits, with five types 1+2+4+8+16 = 31; each type then
        // collects the 16 values from 1 to 31 that contain its bit, for MSG_FRIEND 2, 3, 6, 7 and
        // so on.
        int max = 1;
        int num = allValues.size();
        for(int i = 1; i < num; i++){
            max += (1 << i);
        }
        LogUtil.i("generAllValues:" + max);
        for(long i = 1; i <= max; i++){
            for(int type : allValues){
                long base = msgBit.get(type);
                if((i & base) == base){
                    bitValues.get(type).add(i);
                }
            }
        }
    }
}
