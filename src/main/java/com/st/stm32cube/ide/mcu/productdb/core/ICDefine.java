package com.st.stm32cube.ide.mcu.productdb.core;

public interface ICDefine {
    
    /**
     * The key for a C Define xml element(the root one). 
     */
    public static final String XMLKEY__ELEMENT  = "CDefine";
}
