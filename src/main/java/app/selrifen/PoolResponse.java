package app.selrifen;

/** The pool's api/wallet answer, read by Gson; a missing balance reads as null. */
public class PoolResponse {

    private String currency;
    private double unsold;
    private Double balance;
    private double unpaid;
    private double paid24h;
    private double total;

    public String getCurrency() {
        return currency;
    }

    public double getUnsold() {
        return unsold;
    }

    public Double getBalance() {
        return balance;
    }

    public double getUnpaid() {
        return unpaid;
    }

    public double getPaid24h() {
        return paid24h;
    }

    public double getTotal() {
        return total;
    }
}
