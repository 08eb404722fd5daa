package com.torrorel.ethiochef.utils;

public interface Subscribtion {

    void subscribed();
    void unSubscribed();

}
