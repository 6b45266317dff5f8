/*
 * Holds one expense record as a Serializable value whose fields have getters but no setters, so
 * the nested builder is the only shown way to fill them. A builder creates one Transaction up
 * front. Each setter writes straight into it and returns the builder for chaining, and build hands
 * back that same instance. Fields never set keep Java defaults: null for the strings, 0 for amount
 * and id.
 */
package com.alvoto.expensesplitter.helperclasses;

import java.io.Serializable;

public class Transaction implements Serializable {

    private String description;
    private int _id;
    private double amount;
    private String category;
    private String date;
    private String time;
    private String paidBy;
    private String paidFor;
    private String type;

    public String getDescription() {
        return description;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public String getPaidFor() {
        return paidFor;
    }

    public String getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public int getId() {
        return _id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCategory() {
        return category;
    }

    public static class TransactionBuilder {
        /**
         * The builder owns a single instance from construction on, so calling build twice returns
         * the same object. Setters called after build still change a Transaction already handed
         * out.
         */
        private Transaction t = new Transaction();

        public TransactionBuilder() {

        }

        public Transaction build() {
            return t;
        }

        public TransactionBuilder setDescription(String description) {
            t.description = description;
            return this;
        }

        public TransactionBuilder setId(int id) {
            t._id = id;
            return this;
        }

        public TransactionBuilder setAmount(double amount) {
            t.amount = amount;
            return this;
        }

        public TransactionBuilder setCategory(String category) {
            t.category = category;
            return this;
        }

        public TransactionBuilder setDate(String date) {
            t.date = date;
            return this;
        }

        public TransactionBuilder setTime(String time) {
            t.time = time;
            return this;
        }

        public TransactionBuilder setPaidBy(String paidBy) {
            t.paidBy = paidBy;
            return this;
        }

        public TransactionBuilder setPaidFor(String paidFor) {
            t.paidFor = paidFor;
            return this;
        }

        /**
         * Type, like the other string fields, is stored as given; nothing here checks its value or
         * that it was set before build.
         */
        public TransactionBuilder setType(String type) {
            t.type = type;
            return this;
        }
    }
}
