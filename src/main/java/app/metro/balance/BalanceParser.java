/*
 * Converts a JSON balance reply into a TtpCard. parseBalance reads the optional status
 * descriptions, then the card type from titleList, and then, when a balance object is present, the
 * chip identity fields, the application validity dates, the profiles and up to four transport
 * titles. Each title goes to parseTitle. It builds a MultiTripTitle when a trips field exists, and
 * otherwise a TemporalLatTitle with separate load and reload validity blocks. Dates arrive as
 * yyyy-MM-dd and are stored as dd-MM-yyyy strings. Date failures are caught block by block, so a
 * card can come back only partly filled.
 */
package app.metro.balance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.util.Log;

import es.eltara.metroandroid.modelo.ttp.BalanceValidity;
import es.eltara.metroandroid.modelo.ttp.DatosGeneralesTitulo;
import es.eltara.metroandroid.modelo.ttp.MultiTripTitle;
import es.eltara.metroandroid.modelo.ttp.Perfil;
import es.eltara.metroandroid.modelo.ttp.TemporalLatTitle;
import es.eltara.metroandroid.modelo.ttp.TransportTitle;
import es.eltara.metroandroid.modelo.ttp.TtpCard;

import app.media.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods and is declared abstract, so callers use it without creating
 * instances.
 */
public abstract class BalanceParser {

    /**
     * The reply must be a JSON object. If titleList is present it must contain controlDigit,
     * because getAsString is called on it without a null check.
     */
    public static TtpCard parseBalance(String balanceJson) {

        Gson gson = new Gson();

        JsonObject root = gson.fromJson(balanceJson, JsonObject.class);

        TtpCard ret = new TtpCard();

        JsonElement status = root.get("status");
        if (status != null && !status.isJsonNull()) {
            // Status descriptions are optional; they are copied in reply order when the array is
            // present and passes the isJsonNull() check.
            JsonElement descriptionArray = status.getAsJsonObject().get("description");
            if (descriptionArray != null && !descriptionArray.isJsonNull()) {
                ArrayList<String> descriptions = new ArrayList<String>();
                for (JsonElement description : descriptionArray.getAsJsonArray()) {
                    descriptions.add(description.getAsString());
                }
                ret.setStatusDescriptions(descriptions);
            }
        }

        if (root.has("titleList") && !root.get("titleList").isJsonNull()) {
            JsonObject titleList = root.getAsJsonObject("titleList");
            // The card type is derived only from the control digit string; every other titleList
            // field is ignored here.
            ret.setCardType(TtpCard.CardType.fromControlDigit(titleList.get("controlDigit").getAsString()));
        }

        // Always CRTM at this point; NfcBalanceTask overwrites it with LAT after each call.
        ret.setOrigen(TtpCard.CardOrigin.CRTM);


        JsonObject balanceSection = null;

        if (root.has("balance") && !root.get("balance").isJsonNull()) {
            balanceSection = root.getAsJsonObject("balance");
        }


        // Without a balance object the card carries only the status descriptions, card type and
        // origin, and its profile and title lists are never set.
        if(balanceSection!=null) {

            // Each identity field below is copied only when present and passing both the isJsonNull() and
            // isJsonPrimitive() checks; skipped fields keep TtpCard's defaults.
            JsonElement desfireSerial = balanceSection.get("desfireSerial");
            if (desfireSerial != null &&
                    (!desfireSerial.isJsonNull()) &&
                    desfireSerial.isJsonPrimitive()) {
                ret.setNumSerieChip(balanceSection.get("desfireSerial").getAsString());
            }

            JsonElement manufacturerId =
                    balanceSection.get("manufacturerId");
            if (manufacturerId != null &&
                    (!manufacturerId.isJsonNull()) &&
                    manufacturerId.isJsonPrimitive()) {
                ret.setCodigoFabricante(manufacturerId.getAsString());
            }

            JsonElement issuerId = balanceSection.get("issuerId");
            if (issuerId != null &&
                    (!issuerId.isJsonNull()) &&
                    issuerId.isJsonPrimitive()) {
                ret.setCodigoEmisor(issuerId.getAsString());
            }

            JsonElement prepersoId =
                    balanceSection.get("prepersoId");
            if (prepersoId != null &&
                    (!prepersoId.isJsonNull()) &&
                    prepersoId.isJsonPrimitive()) {
                ret.setCodigoPrepersonalizador(prepersoId.getAsString());
            }

            JsonElement persoId = balanceSection.get("persoId");
            if (persoId != null &&
                    (!persoId.isJsonNull()) &&
                    persoId.isJsonPrimitive()) {
                ret.setCodigoPersonalizador(persoId.getAsString());
            }

            JsonElement cardNumber =
                    balanceSection.get("cardNumber");
            if (cardNumber != null &&
                    (!cardNumber.isJsonNull()) &&
                    cardNumber.isJsonPrimitive()) {
                ret.setCardNumber(cardNumber.getAsString());
            }

            JsonElement orderCode =
                    balanceSection.get("orderCode");
            if (orderCode != null &&
                    (!orderCode.isJsonNull()) &&
                    orderCode.isJsonPrimitive()) {
                ret.setLote(orderCode.getAsString());
            }
            JsonElement cardOrderNumber =
                    balanceSection.get("cardOrderNumber");
            if (cardOrderNumber != null &&
                    (!cardOrderNumber.isJsonNull()) &&
                    cardOrderNumber.isJsonPrimitive()) {
                ret.setNumSerieLote(cardOrderNumber.getAsString());
            }

            // Two formats are used: one parses the reply's year-month-day text and the other
            // writes it back as day-month-year with the year last, using the default locale.
            SimpleDateFormat originalFormat =
                    new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat newFormat =
                    new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

            // Both dates are parsed before either setter runs. If initAppDate or finishAppDate is
            // missing or unparsable, neither validity date is set, and the generic catch also
            // absorbs the resulting NullPointerException.
            try {
                Date a =
                        originalFormat.parse(balanceSection.get("initAppDate").getAsString());
                Date b =
                        originalFormat.parse(balanceSection.get("finishAppDate").getAsString());
                ret.setFechaIniValidez(newFormat.format(a));
                ret.setFechaFinValidez(newFormat.format(b));
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Perfil> listaPerfiles = new ArrayList<Perfil>();

            // A missing profiles key iterates an empty array, so the card still receives a list,
            // possibly empty, whenever a balance object exists.
            for (JsonElement profileElem : balanceSection.has("profiles") ? balanceSection.getAsJsonArray("profiles") : new JsonArray()) {
                JsonObject profileObject = profileElem.getAsJsonObject();
                Perfil perfil = new Perfil();

                // The profileName key must be present in each profile object; a JSON null only
                // leaves the name unset.
                JsonElement profileName =
                        profileObject.get("profileName");
                if (!profileName.isJsonNull() &&
                        profileName.isJsonPrimitive()) {
                    perfil.setNombre(
                            profileObject.get("profileName").getAsString());
                }

                // Profile dates follow the same all-or-nothing rule as the card dates, but the
                // profile is added to the list even when they fail.
                try {
                    Date a=originalFormat.parse(profileObject
                            .get("initProfileDate").getAsString());
                    Date b=originalFormat.parse(profileObject
                            .get("finishProfileDate").getAsString());

                    perfil.setFechaIniValidez(
                            newFormat.format(a));
                    perfil.setFechaFinValidez(
                            newFormat.format(b));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listaPerfiles.add(perfil);
            }
            ret.setListaPerfiles(listaPerfiles);

            // Titles are looked up in this fixed order and appended in it; absent or null keys are
            // skipped. Whether a title is multi-trip is decided by parseTitle, not by the key.
            List<String> titlesKeys = Arrays.asList("titMV1", "titMV2", "titMV3", "titTemp");

            List<TransportTitle> titulos = new ArrayList<TransportTitle>();

            for (String titleKey : titlesKeys) {

                if (balanceSection.has(titleKey) &&
                        !balanceSection.get(titleKey).isJsonNull()) {

                    JsonObject titleElement =
                            balanceSection.getAsJsonObject(titleKey);

                    // Only ParseException is caught, so a bad date drops just this title. Other
                    // failures, such as a missing name or a non-numeric trips value, propagate out
                    // of parseBalance.
                    try {
                        titulos.add(parseTitle(titleElement));
                    } catch (ParseException e) {
                        Log.d("ConsultaSaldoParser",
                                "Fallo al parser una fe las fechas");
                        e.printStackTrace();
                    }

                }

            }

            ret.setListaTitulos(titulos);

        }

        return ret;
    }

    /**
     * Requires name, titleId and profileId, and requires the profileName key to exist even if it
     * is null. validityZones is optional. The concrete type depends only on whether a trips key is
     * present.
     */
    private static TransportTitle parseTitle(JsonObject titleElement) throws ParseException {

        TransportTitle ret;

        boolean isMultitrip =
                titleElement.has("trips");

        DatosGeneralesTitulo datosGenerales =
                new DatosGeneralesTitulo();

        datosGenerales.setNombre(
                titleElement.get("name").getAsString());
        datosGenerales.setCodigoTitulo(
                titleElement.get("titleId").getAsString());
        datosGenerales.setCodigoPerfil(
                titleElement.get("profileId").getAsString());

        if (!titleElement.get("profileName").isJsonNull())
            datosGenerales.setPerfil(
                    titleElement.get("profileName").getAsString());

        JsonElement validityZones =
                titleElement.get("validityZones");
        if (validityZones != null &&
                !validityZones.isJsonNull() &&
                validityZones.isJsonPrimitive()) {
            datosGenerales.setZonasValidez(
                    titleElement.get("validityZones").getAsString());
        }

        if (isMultitrip) {

            MultiTripTitle multiTripTitle =
                    new MultiTripTitle();
            multiTripTitle.setDatosGenerales(datosGenerales);

            // trips is read as a string and parsed as an int, so "10" becomes 10 available trips;
            // a non-numeric value throws NumberFormatException, which the caller does not catch.
            int trips =
                    Integer.parseInt(
                            titleElement.get("trips").getAsString());
            multiTripTitle.setNumViajesDisponibles(trips);

            ret = multiTripTitle;

        } else {

            // Both validity blocks are created before any field is read, so the getCarga and
            // getRecarga calls below never see null, even when the reply has no charge or recharge
            // dates.
            TemporalLatTitle tempLatTitle = new TemporalLatTitle();
            tempLatTitle.setCarga(new BalanceValidity());
            tempLatTitle.setRecarga(new BalanceValidity());
            tempLatTitle.setDatosGenerales(datosGenerales);
            SimpleDateFormat originalFormat =
                    new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat newFormat =
                    new SimpleDateFormat("dd-MM-yyyy",
                            Locale.getDefault());

            // Every date field in this branch is optional: it is used only when the key exists and
            // is not JSON null. A present but malformed value throws ParseException and loses the
            // whole title.
            if(titleElement.has("firstDateValCharge") && !titleElement.get("firstDateValCharge").isJsonNull()){
                Date a =
                        originalFormat.parse(
                                titleElement.get("firstDateValCharge").getAsString());
                tempLatTitle.getCarga().setFechaPrimerUso(
                        newFormat.format(a));
            }

            // finalDateValCharge takes precedence as the expiry. finishChargeDate is used only
            // when the first key is missing or null, and both are never applied together.
            if(titleElement.has("finalDateValCharge") && !titleElement.get("finalDateValCharge").isJsonNull()){

                Date a =
                        originalFormat.parse(
                                titleElement.get("finalDateValCharge").getAsString());
                // The remaining days are TimeUtils.daysBetween from the moment of parsing to the
                // expiry, so the stored count reflects when the reply was parsed, not when it is
                // shown.
                long daysBetween = TimeUtils.daysBetween(new Date(), a);

                tempLatTitle.getCarga().setDiasRestantes(daysBetween);
                tempLatTitle.getCarga().setFechaCaducidad(
                        newFormat.format(a));

            }else if(titleElement.has("finishChargeDate") && !titleElement.get("finishChargeDate").isJsonNull()){

                Date a =
                        originalFormat.parse(
                                titleElement.get("finishChargeDate").getAsString());
                long daysBetween = TimeUtils.daysBetween(new Date(), a);

                tempLatTitle.getCarga().setDiasRestantes(daysBetween);
                tempLatTitle.getCarga().setFechaCaducidad(
                        newFormat.format(a));

            }

            if(titleElement.has("initChargeDate") && !titleElement.get("initChargeDate").isJsonNull()){
                Date a =
                        originalFormat.parse(
                                titleElement.get("initChargeDate").getAsString());
                tempLatTitle.getCarga().setFechaIniValidez(
                        newFormat.format(a));
            }

            // chargeValidated is parsed as a date and stored as the validation deadline of the
            // load block.
            if(titleElement.has("chargeValidated") && !titleElement.get("chargeValidated").isJsonNull()){
                Date a =
                        originalFormat.parse(
                                titleElement.get("chargeValidated").getAsString());
                tempLatTitle.getCarga().setFechaLimiteValidacion(
                        newFormat.format(a));
            }

            // The recharge fields mirror the charge fields above, using the same key precedence,
            // and fill the getRecarga block instead.
            if(titleElement.has("firstDateValRecharge") && !titleElement.get("firstDateValRecharge").isJsonNull()){

                Date a =
                        originalFormat.parse(
                                titleElement.get("firstDateValRecharge").getAsString());
                tempLatTitle.getRecarga().setFechaPrimerUso(
                        newFormat.format(a));
            }

            // finalDateValRecharge wins over finishRechargeDate, just as on the charge side.
            if(titleElement.has("finalDateValRecharge") && !titleElement.get("finalDateValRecharge").isJsonNull()){

                Date a =
                        originalFormat.parse(
                                titleElement.get("finalDateValRecharge").getAsString());
                long daysBetween = TimeUtils.daysBetween(new Date(), a);

                tempLatTitle.getRecarga().setDiasRestantes(daysBetween);
                tempLatTitle.getRecarga().setFechaCaducidad(
                        newFormat.format(a));

            }else if(titleElement.has("finishRechargeDate") && !titleElement.get("finishRechargeDate").isJsonNull()){

                Date a =
                        originalFormat.parse(
                                titleElement.get("finishRechargeDate").getAsString());
                long daysBetween = TimeUtils.daysBetween(new Date(), a);

                tempLatTitle.getRecarga().setDiasRestantes(daysBetween);
                tempLatTitle.getRecarga().setFechaCaducidad(
                        newFormat.format(a));
            }

            if(titleElement.has("initRechargeDate") && !titleElement.get("initRechargeDate").isJsonNull()){
                Date a =
                        originalFormat.parse(titleElement.get("initRechargeDate").getAsString());
                tempLatTitle.getRecarga().setFechaIniValidez(
                        newFormat.format(a));
            }

            if(titleElement.has("rechargeValidated") && !titleElement.get("rechargeValidated").isJsonNull()){
                Date a =
                        originalFormat.parse(
                                titleElement.get("rechargeValidated").getAsString());
                tempLatTitle.getRecarga().setFechaLimiteValidacion(
                        newFormat.format(a));
            }

            ret = tempLatTitle;
        }

        return ret;
    }

}
