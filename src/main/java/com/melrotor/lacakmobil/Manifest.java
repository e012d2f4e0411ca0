package com.melrotor.lacakmobil;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melrotor.lacakmobil.permission.C2D_MESSAGE";
        //MAPS
        public static final String MAPS_RECEIVE="com.melrotor.lacakmobil.permission.MAPS_RECEIVE";
    }  
}
