// Stand-in for the studio booking system, for local runs and tests: one CheckoutShoppingCart, priced and paid against the Studio.
package standin;

import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Prices the cart (online prices, promotion codes, taxes) as the app does, checks every payment (a new card,
 * the stored card, the account balance, a comp) against the total, then records the sale and gives the services.
 */
final class Checkout {
    private final Studio s;
    private final String clientId;
    private final Req q;
    private final List<JsonObject> items = new ArrayList<>();
    private final List<Integer> quantities = new ArrayList<>();
    private final List<JsonObject> promos = new ArrayList<>();
    private final List<Double> discounts = new ArrayList<>();
    private double subTotal, discountTotal, taxTotal, grandTotal;

    Checkout(Studio s, String clientId, Req q) {
        this.s = s;
        this.clientId = clientId;
        this.q = q;
    }

    /** Null when the cart went through, else the studio's message. */
    String run() {
        for (Element e : q.all("CartItem")) {
            JsonObject service = s.services.get(q.text(e, "ServiceID"));
            if (service == null) return "Service " + q.text(e, "ServiceID") + " was not found.";
            String code = q.text(e, "PromotionCode");
            JsonObject promo = null;
            for (JsonObject p : s.objects("Promotions")) if (code != null && p.get("PromotionCode").getAsString().equalsIgnoreCase(code)) promo = p;
            if (code != null && (promo == null || promo.get("NumPromoUsed").getAsInt() >= promo.get("MaxNumberOfUses").getAsInt())) {
                return "Promotion code " + code + " is not valid.";
            }
            items.add(service);
            quantities.add(q.integer(e, "Quantity") == null ? 1 : q.integer(e, "Quantity"));
            this.promos.add(promo);
        }
        if (items.isEmpty()) return "The shopping cart is empty.";
        price();
        JsonObject client = s.client(clientId);
        double paid = 0, fromBalance = 0;
        Element payments = q.find(q.action, "Payments");
        for (Element p : payments == null ? new ArrayList<Element>() : Req.children(payments)) {
            String kind = p.getLocalName();
            double amount = q.text(p, "Amount") == null ? 0 : Double.parseDouble(q.text(p, "Amount"));
            if (amount <= 0 && !kind.equals("CompInfo")) return "Payment " + kind + " must have a positive amount.";
            if (kind.equals("CreditCardInfo")) {
                String number = q.text(p, "CreditCardNumber");
                if (number == null || !validCard(number.replaceAll("\\D", ""), q.text(p, "ExpMonth"), q.text(p, "ExpYear"))) {
                    return "Card Authorization Failed: the card number or its expiry date is invalid.";
                }
            } else if (kind.equals("StoredCardInfo")) {
                JsonObject card = client.getAsJsonObject("ClientCreditCard");
                if (card == null || !Studio.text(card, "LastFour").equals(q.text(p, "LastFour"))) {
                    return "The client has no stored card ending in " + q.text(p, "LastFour") + ".";
                }
            } else if (kind.equals("DebitAccountInfo")) {
                double balance = client.get("AccountBalance").getAsDouble();
                if (amount > balance + 0.005) {
                    return "Payment method  does not allow for payments greater than " + money(balance) + ".";
                }
                fromBalance += amount;
            }
            paid += amount;
        }
        if (Math.abs(paid - grandTotal) > 0.005) {
            return "The input payment total (" + money(paid) + ") does not match the calculated total ("
                    + money(grandTotal) + ") for the entire cart.";
        }
        client.addProperty("AccountBalance", Studio.round(client.get("AccountBalance").getAsDouble() - fromBalance));
        long saleId = s.next();
        Integer location = q.integer("LocationID");
        if (location == null || !s.locations.containsKey(location)) location = s.locations.keySet().iterator().next();
        for (int i = 0; i < items.size(); i++) {
            if (promos.get(i) != null) promos.get(i).addProperty("NumPromoUsed", promos.get(i).get("NumPromoUsed").getAsInt() + 1);
            s.buy(clientId, items.get(i), quantities.get(i), s.now(), saleId, location, discounts.get(i));
        }
        return null;
    }

    /** Prices each line at its online price, less its promotion (an amount, else a percentage, per unit), then taxes it. */
    private void price() {
        double taxes = 0, lines = 0;
        for (int i = 0; i < items.size(); i++) {
            JsonObject service = items.get(i), promo = promos.get(i);
            double online = service.get("OnlinePrice").getAsDouble(), unit = online;
            if (applies(promo, service) && promo.get("DiscAmt").getAsDouble() > 0) {
                unit = Math.max(0, online - promo.get("DiscAmt").getAsDouble());
            } else if (applies(promo, service) && promo.get("DiscPerc").getAsDouble() > 0) {
                unit = Math.floor(online * (100 - promo.get("DiscPerc").getAsDouble()) + 1e-6) / 100;
            }
            discounts.add(Studio.round((online - unit) * quantities.get(i)));
            subTotal += online * quantities.get(i);
            lines += unit * quantities.get(i);
            taxes += unit * quantities.get(i) * service.get("TaxRate").getAsDouble();
        }
        subTotal = Studio.round(subTotal);
        discountTotal = Studio.round(subTotal - lines);
        taxTotal = Studio.round(taxes);
        grandTotal = Studio.round(lines + taxTotal);
    }

    /** As the app applies it: a promotion without a category, product or program filter applies to every service. */
    private static boolean applies(JsonObject promo, JsonObject service) {
        if (promo == null) return false;
        boolean filtered = false, matches = false;
        for (String key : new String[]{"CategoryID", "ProductID", "ProgramID"}) {
            String own = key.equals("ProgramID") ? "TypeGroupID" : key;
            filtered |= promo.has(key);
            matches |= promo.has(key) && service.has(own) && promo.get(key).getAsLong() == service.get(own).getAsLong();
        }
        return !filtered || matches;
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    void cart(Xml x) {
        x.open("ShoppingCart").el("ID", "standin-cart-" + clientId).open("CartItems");
        for (int i = 0; i < items.size(); i++) {
            x.open("CartItem").el("ID", i + 1).el("Quantity", quantities.get(i)).el("DiscountAmount", discounts.get(i))
                    .el("Action", "None").obj("Item", items.get(i), "days", "newClientsOnly").close("CartItem");
        }
        x.close("CartItems").el("SubTotal", subTotal).el("DiscountTotal", discountTotal).el("TaxTotal", taxTotal)
                .el("GrandTotal", grandTotal).close("ShoppingCart");
    }

    /** A card number passes the Luhn check, has an accepted type and an expiry not in the past. */
    static boolean validCard(String number, String expMonth, String expYear) {
        if (number.length() < 13 || number.length() > 19 || cardType(number) == null || expMonth == null || expYear == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        int year = Integer.parseInt(expYear);
        YearMonth expiry = YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(expMonth));
        return sum % 10 == 0 && !expiry.isBefore(YearMonth.now());
    }

    static String cardType(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.matches("5[1-5].*|2[2-7].*")) return "MasterCard";
        if (number.matches("3[47].*")) return "AmericanExpress";
        if (number.matches("6011.*|65.*")) return "Discover";
        return null;
    }
}
