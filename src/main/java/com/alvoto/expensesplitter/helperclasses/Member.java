package com.alvoto.expensesplitter.helperclasses;

import java.io.Serializable;

/**
 * Credit is money a member put in and debit is money they owe or received. A positive balance
 * means others owe them.
 */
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

  public double getBalance() {
    return getCredit() - getDebit();
  }

  @Override
  public String toString() {
    return name;
  }


  @Override
  public boolean equals(Object o) {
    // Compares the other object's string form, parsed as an int, with the id. A Member's string is
    // its name, so this only matches objects that print as a numeric id.
    return !(o.toString().isEmpty()) && Integer.valueOf(o.toString()) == id;
  }

  public enum transactionType {
    SETTLEMENT,
    DIRECT
  }

  @Override
  public int compareTo(Member other) {
    // Sorts by balance from high to low. The difference is cast to int, so a gap under 1 between
    // two balances counts as equal.
    return (int) (-getBalance() + other.getBalance());
  }
}
