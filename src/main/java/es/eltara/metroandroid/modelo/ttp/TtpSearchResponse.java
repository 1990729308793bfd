/*
 * Gson mapping for a balance-query JSON response. The root key leads to SearchBody and then to
 * TtpSearchResult, which holds a result code, a description, the card data with its user profiles,
 * and the list of contracts. Every field is public and filled by Gson through its @SerializedName
 * key, so following a renamed JSON key only means changing the annotation. Keys missing from the
 * JSON leave objects and strings null and numbers at 0.
 */
package es.eltara.metroandroid.modelo.ttp;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TtpSearchResponse {

    @SerializedName("SS_prepagoConsultaSaldo")
    public SearchBody consulta;

    public class SearchBody {

        @SerializedName("TTPSearchResult")
        public TtpSearchResult search;

    }

    public class TtpSearchResult {

        @SerializedName("OperationResult")
        public ContractsWrapper result;

        /**
         * Numeric status of the query. Gson also leaves 0 when "value" is absent, so a missing
         * code cannot be told apart from 0.
         */
        @SerializedName("value")
        public int resultCode;

        @SerializedName("desc")
        public String description;

        @SerializedName("TTPData")
        public TtpData data;

    }

    public class TtpData {

        @SerializedName("TTPNumber")
        public CardNumberField ttpNumber;

        @SerializedName("CardOrderNumber")
        public int orderNumber;

        @SerializedName("SerialNumber")
        public String serialNumber;

        @SerializedName("OrderCode")
        public String orderCode;

        @SerializedName("TransportApplicationStartDate")
        public String startDate;

        @SerializedName("TransportApplicationEndDate")
        public String endDate;

        @SerializedName("UserGroup")
        public String userGroup;

        @SerializedName("UserGroupName")
        public String userGroupName;

        /**
         * The expiry-date key feeds userGroupEndDate and the validity-date key feeds
         * userGroupStartDate. UserProfileEntry follows the same pairing.
         */
        @SerializedName("UserGroupExpiryDate")
        public String userGroupEndDate;

        @SerializedName("UserGroupValidityDate")
        public String userGroupStartDate;

        @SerializedName("UserProfiles")
        public UserProfileList profilesWrapper;

    }

    public class CardNumberField {

        @SerializedName("content")
        public String cardNumber;

    }

    public class UserProfileList {

        /**
         * The UserProfile key is read through ListaItemDeserializer rather than Gson's default
         * list handling.
         */
        @JsonAdapter(ListaItemDeserializer.class)
        @SerializedName("UserProfile")
        public ArrayList<UserProfileEntry> profiles;

    }

    public class UserProfileEntry {

        @SerializedName("UserProfileValidityDate")
        public String startDate;

        @SerializedName("UserProfileExpiryDate")
        public String endDate;

        @SerializedName("UserProfileTypeName")
        public String profileName;

    }

    public class ContractsWrapper {

        @SerializedName("Contracts")
        public ContractList contractsWrapper;

    }

    public class ContractList {

        /**
         * Read with Gson's default list handling, so this key is expected to hold a JSON array.
         */
        @SerializedName("ContractNumber")
        public ArrayList<ContractEntry> contracts;

    }

    public class ContractEntry {

        @SerializedName("ContractName")
        public NullableText contractName;

        @SerializedName("ContractUserProfileTypeName")
        public NullableText contractType;

        @SerializedName("AccessEventInFirstPayDateRecharge")
        public NullableText rechargeFirstPayDate;

        @SerializedName("AccessEventInFirstPayDateCharge")
        public NullableText chargeFirstPayDate;

        @SerializedName("ContractChargeDate")
        public NullableText chargeDate;

        @SerializedName("ContractRechargeDate")
        public NullableText rechargeDate;

        @SerializedName("RechargeFirstUseDate")
        public NullableText rechargeFirstUseDate;

        @SerializedName("ChargeFirstUseDate")
        public NullableText chargeFirstUseDate;

        @SerializedName("RechargeEndDate")
        public NullableText rechargeEndDate;

        @SerializedName("ChargeEndDate")
        public NullableText chargeEndDate;

    }

    /**
     * Wraps an element that may carry an "xsi:nil" flag in place of text. notAvailable is false
     * and name is null when the matching keys are absent, so callers check both before using name.
     */
    public class NullableText {

        @SerializedName("xsi:nil")
        public boolean notAvailable;

        @SerializedName("content")
        public String name;

    }

}
