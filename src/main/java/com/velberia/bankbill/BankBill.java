/*
 * Holds one bank card bill: holder name, bank, card tail number, bill period, due date,
 * interest-free period, three amounts and an analyze state. A bill is built either from a JSON
 * string plus an id, with the PARAM_ keys naming the fields and amounts divided by 100, or from a
 * Parcel produced by writeToParcel, so bills can be passed between Android components. Bills are
 * ordered by payment due date through BankBillUtils.compareDate, and isAnalyzeSucceed reports
 * whether the analyze state is 0.
 */
package com.velberia.bankbill;

import android.os.Parcel;
import android.os.Parcelable;

import com.velberia.log.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BankBill implements Comparable, Parcelable {

    private final String TAG = "BankBill";
    /**
     * 银行账单ID
     */
    private long mID;
    /**
     * 发到的邮箱
     */
    private String mEmailAddress;
    /**
     * 姓名
     */
    private String mUserName;
    /**
     * 银行名称
     */
    private String mBankName;
    /**
     * 银行卡尾号
     */
    private String mCardNumber;
    /**
     * 账单开始时间
     */
    private String mBillStartDate;
    /**
     * 账单结束时间
     */
    private String mBillEndDate;
    /**
     * 还款日
     */
    private String mPaymentDueDate;
    /**
     * 免息期
     */
    private int mFreePeriod;
    /**
     * 总额度
     */
    private float mCreditLimit;
    /**
     * 账单总额
     */
    private float mNewBalance;
    /**
     * 最小还款额
     */
    private float mMinPayment;
    /**
     * 图标地址
     */
    private String mIconUrl;
    /**
     * 分析状态
     */
    private int mAnalyzeState;

    /**
     * These are the JSON keys read by BankBill(String, long). Key names do not match field names
     * one to one: nameOnCard fills mUserName, cardTailNo fills mCardNumber and imageUrl fills
     * mIconUrl.
     */
    public final static String PARAM_BANK_NAME = "bankName";
    public final static String PARAM_CARD_TAIL_NO = "cardTailNo";
    public final static String PARAM_CREDIT_LIMIT = "creditLimit";
    public final static String PARAM_NEW_BALANCE = "newBalance";
    public final static String PARAM_NAME_ON_CARD = "nameOnCard";
    public final static String PARAM_MIN_PAYMENT = "minPayment";
    public final static String PARAM_PAYMENT_DUE_DATE = "paymentDueDate";
    public final static String PARAM_BILL_END_DATE = "billEndDate";
    public final static String PARAM_BILL_START_DATE = "billStartDate";
    public final static String PARAM_INTEREST_FREE_PERIOD = "interestFreePeriod"; //免息
    public final static String PARAM_IMAGE_URL = "imageUrl";
    public final static String PARAM_EMAIL = "emailAddress";
    public final static String PARAM_ANALYZE_STATE = "analyzeState";

    public BankBill() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, including email address and
     * analyze state.
     */
    public BankBill(Parcel in) {
        mID = in.readLong();
        mUserName = in.readString();
        mBankName = in.readString();
        mCardNumber = in.readString();
        mBillStartDate = in.readString();
        mBillEndDate = in.readString();
        mPaymentDueDate = in.readString();
        mFreePeriod = in.readInt();
        mCreditLimit = in.readFloat();
        mNewBalance = in.readFloat();
        mMinPayment = in.readFloat();
        mIconUrl = in.readString();
        mEmailAddress = in.readString();
        mAnalyzeState = in.readInt();
    }

    public long getID() {
        return mID;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getBankName() {
        return mBankName;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public String getBillStartDate() {
        return mBillStartDate;
    }

    public String getBillEndDate() {
        return mBillEndDate;
    }

    public String getPaymentDueDate() {
        return mPaymentDueDate;
    }

    public int getFreePeriod() {
        return mFreePeriod;
    }

    public float getCreditLimit() {
        return mCreditLimit;
    }

    public float getNewBalance() {
        return mNewBalance;
    }

    public float getMinPayment() {
        return mMinPayment;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * Builds a bill from a JSON string. mID is assigned before parsing, so it is kept even when
     * parsing fails and the other fields stay at their defaults, except the analyze state, which
     * is set to mark failure.
     */
    public BankBill(String billObject, long id) {
        this.mID = id;
        try {
            JSONObject obj = new JSONObject(billObject);
            // optString and optInt fall back to an empty string and 0 for absent keys, so a sparse
            // object still yields non-null strings and a zero free period.
            this.mUserName = obj.optString(PARAM_NAME_ON_CARD);
            this.mBankName = obj.optString(PARAM_BANK_NAME);
            this.mCardNumber = obj.optString(PARAM_CARD_TAIL_NO);
            this.mBillStartDate = obj.optString(PARAM_BILL_START_DATE);
            this.mBillEndDate = obj.optString(PARAM_BILL_END_DATE);
            this.mPaymentDueDate = obj.optString(PARAM_PAYMENT_DUE_DATE);
            this.mFreePeriod = obj.optInt(PARAM_INTEREST_FREE_PERIOD);
            // Amounts arrive as whole numbers in hundredths and are divided by 100, so a
            // creditLimit of 1234567 becomes 12345.67f. optLong first truncates any fractional
            // JSON value, and an absent key gives the default -1, which the division turns into
            // -0.01. The same steps apply to newBalance and minPayment.
            this.mCreditLimit = obj.optLong(PARAM_CREDIT_LIMIT, -1);
            if (mCreditLimit != 0)
                this.mCreditLimit /= 100;
            this.mNewBalance = obj.optLong(PARAM_NEW_BALANCE, -1);
            if (mNewBalance != 0)
                this.mNewBalance /= 100;
            this.mMinPayment = obj.optLong(PARAM_MIN_PAYMENT, -1);
            if (mMinPayment != 0)
                this.mMinPayment /= 100;
            this.mIconUrl = obj.optString(PARAM_IMAGE_URL);
            this.mEmailAddress = obj.optString(PARAM_EMAIL);
            // An absent analyzeState defaults to 1, so a JSON object without that key yields a
            // bill that isAnalyzeSucceed reports as not succeeded.
            this.mAnalyzeState = obj.optInt(PARAM_ANALYZE_STATE, 1);
        } catch (JSONException | NullPointerException e) {
            // Parse errors are only logged. The caller gets an object with default fields and a
            // failed analyze state rather than an exception.
            this.mAnalyzeState = 1;
            LogUtils.e(TAG, TAG, e.getMessage());
        }
    }

    /**
     * This is the only setter. Every other field keeps the value a constructor gave it.
     */
    public void setUserName(String name) {
        mUserName = name;
    }

    @Override
    public int compareTo(Object o) {
        // A null or non-BankBill argument yields 0 and is treated as equal, instead of causing a
        // ClassCastException.
        if (o != null && o instanceof BankBill) {
            BankBill aboutBillObj = (BankBill) o;
            // Ordering depends only on the due-date strings; how they are parsed and compared is
            // left to BankBillUtils.compareDate.
            return BankBillUtils.compareDate(this.mPaymentDueDate, aboutBillObj.getPaymentDueDate());
        }
        return 0;
    }

    /**
     * Android uses this Parcelable factory to rebuild bills from a Parcel, and createFromParcel
     * hands the work to the Parcel constructor.
     */
    public static final Creator<BankBill> CREATOR = new Creator<BankBill>() {

        @Override
        public BankBill[] newArray(int size) {
            return new BankBill[size];
        }

        @Override
        public BankBill createFromParcel(Parcel in) {
            return new BankBill(in);
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read at the same position in BankBill(Parcel). A
        // mismatch shifts every later read onto the wrong bytes.
        dest.writeLong(mID);
        dest.writeString(mUserName);
        dest.writeString(mBankName);
        dest.writeString(mCardNumber);
        dest.writeString(mBillStartDate);
        dest.writeString(mBillEndDate);
        dest.writeString(mPaymentDueDate);
        dest.writeInt(mFreePeriod);
        dest.writeFloat(mCreditLimit);
        dest.writeFloat(mNewBalance);
        dest.writeFloat(mMinPayment);
        dest.writeString(mIconUrl);
        dest.writeString(mEmailAddress);
        dest.writeInt(mAnalyzeState);

    }

    // An analyze state of 0 means the bill was parsed successfully.
    public boolean isAnalyzeSucceed() {
        return mAnalyzeState == 0;
    }
}
