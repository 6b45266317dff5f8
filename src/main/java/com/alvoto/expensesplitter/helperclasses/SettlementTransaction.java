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
    // Truncates to cents, e.g. 12.349 becomes 12.34. This also updates the stored amount.
    amount=(int)(amount*100)/100.0;
    // The "#amt" suffix follows the "id#..." pattern that dressText splits on '#'.
    Transaction t =new Transaction.TransactionBuilder().setType("Settlement")
            .setAmount(amount)
            .setPaidBy(payor+"#amt"+amount)
            .setPaidFor(payee+"#amt"+amount)
            .setDescription("Due Settlement").build();
    return t;
  }
}
