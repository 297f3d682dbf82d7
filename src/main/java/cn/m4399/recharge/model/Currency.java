/*
 * Immutable name and rate pair, the rate being units per 1 yuan; toString prints both.
 */
package cn.m4399.recharge.model;

/**
 * 游戏货币：名称及 1 元兑换的数量
 */
public class Currency {
    private String name;
    private int rate;

    public Currency(String name, int rate) {
        this.name = name;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public int getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return "gameCurrency: {name: " + name + ", rate: " + rate + "}";
    }
}
