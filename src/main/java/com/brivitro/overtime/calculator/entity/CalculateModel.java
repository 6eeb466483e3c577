/*
 * Carries one loan as a Parcelable. CombinedLoanFragment builds one per loan with the amount,
 * term, rate and first month, and passes the pair to LoanDetailsActivity.
 */
package com.brivitro.overtime.calculator.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One loan to schedule: the amount in yuan, the term in months, the annual rate as percent text
 * ("4.90") and the first repayment month ("yyyy-MM"). LoanCalculator stores the schedule's totals
 * on it.
 */
public class CalculateModel implements Parcelable {

    public static final Creator<CalculateModel> CREATOR = new Creator<CalculateModel>() {
        @Override
        public CalculateModel createFromParcel(Parcel in) {
            return new CalculateModel(in);
        }

        @Override
        public CalculateModel[] newArray(int size) {
            return new CalculateModel[size];
        }
    };

    /**
     * A whole number of yuan: the forms multiply the typed amount by 10000 before parsing, so 80
     * becomes 800000.
     */
    public long calculateTotal;
    public int periods;
    public String interestRate;
    public String firstRepaymentTime;
    /**
     * Both totals start as "0", so a model with no schedule yet still carries a number.
     */
    public String totalPayment = "0";
    public String totalInterest = "0";

    public CalculateModel() {
    }

    public CalculateModel(long calculateTotal, int periods, String interestRate, String firstRepaymentTime) {
        this.calculateTotal = calculateTotal;
        this.periods = periods;
        this.interestRate = interestRate;
        this.firstRepaymentTime = firstRepaymentTime;
    }

    /**
     * The read order must match writeToParcel exactly: a long, an int, then the four strings in
     * the same sequence.
     */
    protected CalculateModel(Parcel in) {
        calculateTotal = in.readLong();
        periods = in.readInt();
        interestRate = in.readString();
        firstRepaymentTime = in.readString();
        totalPayment = in.readString();
        totalInterest = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(calculateTotal);
        dest.writeInt(periods);
        dest.writeString(interestRate);
        dest.writeString(firstRepaymentTime);
        dest.writeString(totalPayment);
        dest.writeString(totalInterest);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
