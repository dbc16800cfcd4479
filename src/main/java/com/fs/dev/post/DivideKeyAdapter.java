package com.fs.dev.post;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

public class DivideKeyAdapter extends VersionAdapter implements DivideKeyInterface {
    public DivideKeyAdapter(){
        super();
    }
    public DivideKeyAdapter(RelatableInterface relate){
        super(relate);
    }

    /**
     * Negative codes flag bad input: -1 null data, -2 a non-positive maxNumber, -3 a null key.
     * Otherwise the result is the key hash modulo maxNumber, made positive, so that no hash (not even
     * Integer.MIN_VALUE) gives a negative slot. For example, a hash of -7 with 3 slots gives 1.
     */
    public int divideKey(KeyableInterface data,int maxNumber){
        if (data == null) return -1;
        if (maxNumber<=0) return -2;
        
        String datakey = data.getKeyable();
        if (datakey==null) return -3;
        return Math.abs(datakey.hashCode() % maxNumber);
    }
	public String fetchVersion(){
        StringBuilder sb = new StringBuilder();
        sb.append(super.fetchVersion());
        sb.append(DivideKeyAdapter.class).append("=$Revision$\n");
        return sb.toString();
    }
}
