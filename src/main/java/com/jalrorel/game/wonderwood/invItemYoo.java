package com.jalrorel.game.wonderwood;

/**
 * A paid item from the payment server's inventory, waiting to be handed to the game.
 */
class invItemYoo {
    public boolean needConsum;
    public String sku;
    public boolean isRestored;
    public int nomer;
    public String payment_id;

    public invItemYoo(boolean needConsum, String sku, boolean isRestored, int nomer, String payment_id) {
        this.needConsum = needConsum;
        this.sku = sku;
        this.isRestored = isRestored;
        this.nomer = nomer;
        this.payment_id = payment_id;
    }
}
