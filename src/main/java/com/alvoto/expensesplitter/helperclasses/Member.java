/*
 * Holds one member's running totals in a journal and derives credit, debit and balance from them.
 * Transactions add amounts through addCredit and addDebit, keyed by whether they are direct
 * expenses or settlements. The balance drives sorting and the report figures.
 */
package com.alvoto.expensesplitter.helperclasses;

import java.io.Serializable;

public class Member implements Serializable, Comparable<Member> {
  private String name;
  private int id;
  private byte[] imageBytes;
  private double directPaid;
  private double expenseShared;
  private double settlementPaid;
  private double settlementReceived;

  public Member(int id, String name, byte[] image) {
    this.name=name;
    this.id = id;
    imageBytes = image;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public byte[] getImage() {
    return imageBytes;
  }

  public double getDirectPaid() {
    return directPaid;
  }

  public double getExpenseShared() {
    return expenseShared;
  }

  public double getSettlementPaid() {
    return settlementPaid;
  }

  public double getSettlementReceived() {
    return settlementReceived;
  }

  /**
   * Records a payment by this member: a direct payment adds to directPaid, and a settlement
   * payment adds to settlementPaid.
   */
  public void addCredit(double amount, transactionType type) {
    switch (type) {
      case DIRECT:
        directPaid += amount;
        break;
      case SETTLEMENT:
        settlementPaid += amount;
        break;
    }
  }

  /**
   * Records an amount charged to this member: a direct expense share adds to expenseShared, and a
   * settlement received adds to settlementReceived.
   */
  public void addDebit(double amount, transactionType type) {
    switch (type) {
      case SETTLEMENT:
        settlementReceived += amount;
        break;
      case DIRECT:
        expenseShared += amount;
        break;
    }
  }


  public double getCredit() {
    return directPaid + settlementPaid;
  }

  public double getDebit() {
    return expenseShared + settlementReceived;
  }

  /**
   * A positive balance means the member is owed money: paying 100 directly and sharing 40 of
   * expenses gives 60.
   */
  public double getBalance() {
    return getCredit() - getDebit();
  }

  @Override
  public String toString() {
    return name;
  }


  @Override
  public boolean equals(Object o) {
    // A member matches another member with the same id, and any other object whose string form
    // is that id, as the "id#amt" entries give it; null matches nothing.
    if (o instanceof Member)
      return ((Member) o).id == id;
    return o != null && o.toString().equals(id + "");
  }

  public enum transactionType {
    SETTLEMENT,
    DIRECT
  }

  @Override
  public int compareTo(Member other) {
    // Sorts by balance from high to low.
    return Double.compare(other.getBalance(), getBalance());
  }
}
