/*
 * Lists the supported scale models. It maps each constant to a display label held in a static
 * string and to its position in declaration order.
 */
package com.hd.supermarket.model.type;

public enum ElectronicScaleType{
    BALANCE(),
    SHDAHUA_TMBZ_5(),
    SHDAHUA_TMBZ_6(),
    SHDAHUA_TMA_07(),
    DINGJIAN(),
    METTLER_TELEDO();

    static String balance = "佩伦斯标签秤";
    static String dingjian = "顶尖标签秤";
    static String shdahua_TMBZ_5 = "大华条码包装秤(TMBZ_5)";
    static String shdahua_TMBZ_6 = "大华条码包装秤(TMBZ_6)";
    static String shdahua_TMA_07 = "大华条码包装秤(TMA_07)";
    static String mettler_teledo = "托利多";



    /**
     * Every constant has its own case, so the empty-string default is reached only by a constant
     * that was added without one.
     */
    public String getElectronicScaleTypeName(){
        switch (this) {
            case BALANCE: return balance;
            case DINGJIAN: return dingjian;
            case SHDAHUA_TMBZ_5: return shdahua_TMBZ_5;
            case SHDAHUA_TMBZ_6: return shdahua_TMBZ_6;
            case SHDAHUA_TMA_07: return shdahua_TMA_07;
            case METTLER_TELEDO: return mettler_teledo;
            default: return  "";
        }
    }

    /**
     * Returns the declaration position, which matches ordinal(); DINGJIAN, for example, gives 4. A
     * null argument gives -1.
     */
    public static int getIndex(ElectronicScaleType type){
        if(type ==null) return -1;
        for (int i = 0; i < ElectronicScaleType.values().length; i++){
            if(ElectronicScaleType.values()[i] == type){
                return i;
            }
        }
        return  -1;
    }
}
