/*
 * Describes one settlement payment from a payor to a payee and turns it into a Transaction of type
 * "Settlement".
 */
package com.alvoto.expensesplitter.helperclasses;

public class SettlementTransaction {
  String payor;
  String payee;
  double amount;

  public SettlementTransaction(String payorLocal, String payeeLocal, double amt) {
    payor = payorLocal;
    payee = payeeLocal;
    amount = amt;
  }

  public String getPayee() {
    return payee;
  }

  public String getPayor() {
    return payor;
  }

  public double getAmount() {
    return amount;
  }

  public Transaction toTransaction(){
    // Rounds to the nearest cent, e.g. 33.29999 becomes 33.30. This also updates the stored amount.
    amount=Math.round(amount*100)/100.0;
    // The payor and payee are written as "<id>#amt<amount>" entries, the form the transaction list
    // splits on "#" to find member ids. For example, payor "3" paying 12.5 gives "3#amt12.5".
    Transaction t =new Transaction.TransactionBuilder().setType("Settlement")
            .setAmount(amount)
            .setPaidBy(payor+"#amt"+amount)
            .setPaidFor(payee+"#amt"+amount)
            .setDescription("Due Settlement").build();
    return t;
  }
}
