/*
 * Plain mutable record for one currency: a code, a country label, a flag image resource id, a rate
 * and an amount. Each has a getter and setter, with no checks, so unset fields keep Java's default
 * of null or zero.
 */
package coconut.apps.currencyconverterpro;

public class Currency {

    String code, country;
    /**
     * Drawable resource id; MainActivity fills it through getIdentifier, and CurrencyAdapter
     * passes it straight to setImageResource.
     */
    int flag;
    double rate;
    double amount;

    public String getCode() {
        return code;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getRate() {
        return rate;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public int getFlag() {
        return flag;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
