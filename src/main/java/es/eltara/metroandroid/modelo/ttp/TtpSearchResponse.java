package es.eltara.metroandroid.modelo.ttp;

import java.util.ArrayList;

/**
 * Nested reply of the balance query, one class per level. Card data sits at consulta, then search,
 * then data. Contracts sit at search, then result, then contractsWrapper, then contracts. Every
 * level is a plain reference that stays null if never filled, so each step needs its own null
 * check.
 */
public class TtpSearchResponse {

    @K2.c_2("SS_prepagoConsultaSaldo")
    public SearchBody consulta;

    /**
     * These are inner (non-static) classes, so every instance is tied to an enclosing
     * TtpSearchResponse instance.
     */
    public class SearchBody {

        @K2.c_2("TTPSearchResult")
        public TtpSearchResult search;

    }

    public class TtpSearchResult {

        @K2.c_2("OperationResult")
        public ContractsWrapper result;

        /**
         * Primitive field, so a missing value reads as 0, not null. The same holds for
         * orderNumber.
         */
        @K2.c_2("value")
        public int resultCode;

        @K2.c_2("desc")
        public String description;

        @K2.c_2("TTPData")
        public TtpData data;

    }

    public class TtpData {

        @K2.c_2("TTPNumber")
        public CardNumberField ttpNumber;

        @K2.c_2("CardOrderNumber")
        public int orderNumber;

        @K2.c_2("SerialNumber")
        public String serialNumber;

        @K2.c_2("OrderCode")
        public String orderCode;

        @K2.c_2("TransportApplicationStartDate")
        public String startDate;

        @K2.c_2("TransportApplicationEndDate")
        public String endDate;

        @K2.c_2("UserGroup")
        public String userGroup;

        @K2.c_2("UserGroupName")
        public String userGroupName;

        @K2.c_2("UserGroupExpiryDate")
        public String userGroupEndDate;

        @K2.c_2("UserGroupValidityDate")
        public String userGroupStartDate;

        @K2.c_2("UserProfiles")
        public UserProfileList profilesWrapper;

    }

    public class CardNumberField {

        @K2.c_2("content")
        public String cardNumber;

    }

    public class UserProfileList {

        @K2.b_2(ListaItemDeserializer.class)
        @K2.c_2("UserProfile")
        public ArrayList<UserProfileEntry> profiles;

    }

    public class UserProfileEntry {

        @K2.c_2("UserProfileValidityDate")
        public String startDate;

        @K2.c_2("UserProfileExpiryDate")
        public String endDate;

        @K2.c_2("UserProfileTypeName")
        public String profileName;

    }

    public class ContractsWrapper {

        @K2.c_2("Contracts")
        public ContractList contractsWrapper;

    }

    public class ContractList {

        @K2.c_2("ContractNumber")
        public ArrayList<ContractEntry> contracts;

    }

    public class ContractEntry {

        @K2.c_2("ContractName")
        public NullableText contractName;

        @K2.c_2("ContractUserProfileTypeName")
        public NullableText contractType;

        @K2.c_2("AccessEventInFirstPayDateRecharge")
        public NullableText rechargeFirstPayDate;

        @K2.c_2("AccessEventInFirstPayDateCharge")
        public NullableText chargeFirstPayDate;

        @K2.c_2("ContractChargeDate")
        public NullableText chargeDate;

        @K2.c_2("ContractRechargeDate")
        public NullableText rechargeDate;

        @K2.c_2("RechargeFirstUseDate")
        public NullableText rechargeFirstUseDate;

        @K2.c_2("ChargeFirstUseDate")
        public NullableText chargeFirstUseDate;

        @K2.c_2("RechargeEndDate")
        public NullableText rechargeEndDate;

        @K2.c_2("ChargeEndDate")
        public NullableText chargeEndDate;

    }

    /**
     * Text that may be flagged nil. notAvailable stays false unless it is set, and name can be
     * null whatever the flag says, so check both.
     */
    public class NullableText {

        @K2.c_2("xsi:nil")
        public boolean notAvailable;

        @K2.c_2("content")
        public String name;

    }

}
