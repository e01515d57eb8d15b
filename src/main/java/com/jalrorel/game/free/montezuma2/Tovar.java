/*
 * Holds a product's currency, name, description, and a small and a big price, each as a number and
 * a string. One constructor scales a long amount down by a million. The other parses decimal price
 * strings into hundredths through getCenaKop and divides those by 100.
 */
package com.jalrorel.game.free.montezuma2;

public class Tovar {
    public String valuta, cenaSmallStr, cenaBigStr, name = "", descr="";
    public double cenaSmall, cenaBig;
    
    /**
     * Both prices get the same value, e.g. an amount of 1990000 gives 1.99, and both strings
     * become "1.99".
     */
    public Tovar(String valuta, long amount){
        this.valuta = valuta;
        cenaSmall = cenaBig = 0.;
        try{
           String s = ""+amount;
           cenaBig = cenaSmall =  Double.parseDouble(s) / 1000000.;
        }catch (Exception e){
           e.printStackTrace();
        }
        cenaSmallStr = cenaBigStr = ""+cenaSmall;
        
    }

    /**
     * cenaSigtro feeds the big price and cenaDigtro the small one; the strings are kept as given.
     */
    public Tovar(String valuta, String cenaSigtro, String cenaDigtro, String name, String descr) {
        this.valuta = valuta;
        cenaSmallStr = cenaDigtro;
        cenaBigStr = cenaSigtro;
        
        int disposableCenaSmall = getCenaKop(cenaDigtro); 
        int disposableCenaBig = getCenaKop(cenaSigtro); 
        
        cenaBig = disposableCenaBig / 100.;
        cenaSmall = disposableCenaSmall / 100.;
        
        this.name = name;
        this.descr = descr;
    }
    
    /**
     * Returns the price in hundredths: "12.5" gives 1250, "12.345" gives 1234, and "7" gives 700.
     * Past a trailing point, as in "12.", charAt throws, and the caught exception keeps the 1200
     * already summed. A leading point or non-numeric text gives 0.
     */
    private static int getCenaKop(String pParse){

        int indexTochka = pParse.indexOf('.');
        if (indexTochka > 0) {
            int intCena = 0;
            try {
                intCena = Integer.parseInt(pParse.substring(0, indexTochka))
                        * 100;
                if (isDigit(pParse.charAt(indexTochka + 1))) {
                    intCena += (pParse.charAt(indexTochka + 1) - '0') * 10;
                    if (isDigit(pParse.charAt(indexTochka + 2))) {
                        intCena += pParse.charAt(indexTochka + 2) - '0';
                    }
                }
            } catch (Exception e) {
            }
            return intCena;
        } else {
            int rezult = 0;
            try {
                rezult = Integer.parseInt(pParse) * 100;
            } catch (Exception e) {

            }
            return rezult;
        }
    }
    private static final boolean isDigit(char ch) { return ch >= '0' && ch <= '9'; }
}
