/*
 * Holds a shop item's currency, name, description and two prices, each parsed to kopecks by
 * VseUtils.getCenaKop and divided by 100, so "12.5" gives 12.5.
 */
package com.jalrorel.game.wonderwood;

class Tovar
{
	public String valuta;
	public double cenaBig, cenaSmall;
	
  	public String name = "";
  	public String descr = "";

    public Tovar(String valData, String cBig, String cSmall, String n, String d) {
    	valuta = valData;
    	int cenaK = VseUtils.getCenaKop(cSmall);
    	cenaBig = VseUtils.getCenaKop(cBig)/100.0;
    	cenaSmall = cenaK/100.0;
    	name = n;
    	descr = d;
	}
}
