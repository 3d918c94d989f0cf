package com.veldavia.pgnreader;

public enum BoardMode {
    CompVsComp,     //Computer play against computer
    HumanVsComp,    //Human play white
    CompVsHuman,    //Human play black
    HumanVsHuman,   //Two player with shared device
    History
}
