package app.metro.balance;

import J2.e_2;
import J2.g_2;
import J2.j_2;
import J2.m_2;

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
 * Turns a card-reading reply into a TtpCard. Missing sections leave the matching TtpCard fields
 * unset.
 */
public abstract class BalanceParser {

    public static TtpCard parseBalance(String balanceJson) {

        e_2 gson = new e_2();

        m_2 root = gson.j(balanceJson, m_2.class);

        TtpCard ret = new TtpCard();

        m_2 status = root.m("status");
        if (status != null && !status.f()) {
            // Status descriptions are optional; they are copied in reply order when the array is
            // present and passes the f() check.
            g_2 descriptionArray = status.l("description");
            if (descriptionArray != null && !descriptionArray.f()) {
                ArrayList<String> descriptions = new ArrayList<String>();
                for (j_2 description : descriptionArray) {
                    descriptions.add(description.d());
                }
                ret.setStatusDescriptions(descriptions);
            }
        }

        if (!root.k("titleList").f()) {
            m_2 titleList = root.m("titleList");
            // The card type is derived only from titleList.controlDigit.
            ret.setCardType(TtpCard.CardType.fromControlDigit(titleList.k("controlDigit").d()));
        }

        // Origin defaults to CRTM here; NfcBalanceTask overwrites it with LAT after each parse.
        ret.setOrigen(TtpCard.CardOrigin.CRTM);


        m_2 balanceSection = null;

        // Without a balance section the card carries only status, type and origin.
        if (!root.k("balance").f()) {
            balanceSection = root.m("balance");
        }


        if(balanceSection!=null) {

            // Each identity field below is copied only when present and passing both the f() and
            // h() checks; skipped fields keep TtpCard's defaults.
            j_2 desfireSerial = balanceSection.k("desfireSerial");
            if (desfireSerial != null &&
                    (!desfireSerial.f()) &&
                    desfireSerial.h()) {
                ret.setNumSerieChip(balanceSection.k("desfireSerial").d());
            }

            j_2 manufacturerId =
                    balanceSection.k("manufacturerId");
            if (manufacturerId != null &&
                    (!manufacturerId.f()) &&
                    manufacturerId.h()) {
                ret.setCodigoFabricante(manufacturerId.d());
            }

            j_2 issuerId = balanceSection.k("issuerId");
            if (issuerId != null &&
                    (!issuerId.f()) &&
                    issuerId.h()) {
                ret.setCodigoEmisor(issuerId.d());
            }

            j_2 prepersoId =
                    balanceSection.k("prepersoId");
            if (prepersoId != null &&
                    (!prepersoId.f()) &&
                    prepersoId.h()) {
                ret.setCodigoPrepersonalizador(prepersoId.d());
            }

            j_2 persoId = balanceSection.k("persoId");
            if (persoId != null &&
                    (!persoId.f()) &&
                    persoId.h()) {
                ret.setCodigoPersonalizador(persoId.d());
            }

            j_2 cardNumber =
                    balanceSection.k("cardNumber");
            if (cardNumber != null &&
                    (!cardNumber.f()) &&
                    cardNumber.h()) {
                ret.setCardNumber(cardNumber.d());
            }

            j_2 orderCode =
                    balanceSection.k("orderCode");
            if (orderCode != null &&
                    (!orderCode.f()) &&
                    orderCode.h()) {
                ret.setLote(orderCode.d());
            }
            j_2 cardOrderNumber =
                    balanceSection.k("cardOrderNumber");
            if (cardOrderNumber != null &&
                    (!cardOrderNumber.f()) &&
                    cardOrderNumber.h()) {
                ret.setNumSerieLote(cardOrderNumber.d());
            }

            // Server dates arrive as yyyy-MM-dd and are shown as dd-MM-yyyy, with day and year
            // swapping ends.
            SimpleDateFormat originalFormat =
                    new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat newFormat =
                    new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

            // Both validity dates are set only after both parse, so one bad date leaves both
            // unset.
            try {
                Date a =
                        originalFormat.parse(balanceSection.k("initAppDate").d());
                Date b =
                        originalFormat.parse(balanceSection.k("finishAppDate").d());
                ret.setFechaIniValidez(newFormat.format(a));
                ret.setFechaFinValidez(newFormat.format(b));
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Perfil> listaPerfiles = new ArrayList<Perfil>();

            // A profile is added even when its name or dates are skipped, so the list keeps the
            // length and order of the profiles array.
            for (j_2 profileElem : balanceSection.l("profiles")) {
                m_2 profileObject = profileElem.b();
                Perfil perfil = new Perfil();

                j_2 profileName =
                        profileObject.k("profileName");
                if (!profileName.f() &&
                        profileName.h()) {
                    perfil.setNombre(
                            profileObject.k("profileName").d());
                }

                try {
                    Date a=originalFormat.parse(profileObject
                            .k("initProfileDate").d());
                    Date b=originalFormat.parse(profileObject
                            .k("finishProfileDate").d());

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

            // Only these four keys are read, in this order; other keys in the balance section are
            // ignored.
            List<String> titlesKeys = Arrays.asList("titMV1", "titMV2", "titMV3", "titTemp");

            List<TransportTitle> titulos = new ArrayList<TransportTitle>();

            for (String titleKey : titlesKeys) {

                if (balanceSection.n(titleKey) &&
                        !balanceSection.k(titleKey).f()) {

                    m_2 titleElement =
                            balanceSection.m(titleKey);

                    // A title whose dates fail to parse is dropped, while the remaining titles are
                    // kept.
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
     * A title with a "trips" field becomes a MultiTripTitle; any other becomes a TemporalLatTitle
     * with empty charge and recharge periods.
     */
    private static TransportTitle parseTitle(m_2 titleElement) throws ParseException {

        TransportTitle ret;

        boolean isMultitrip =
                titleElement.n("trips");

        DatosGeneralesTitulo datosGenerales =
                new DatosGeneralesTitulo();

        datosGenerales.setNombre(
                titleElement.k("name").d());
        datosGenerales.setCodigoTitulo(
                titleElement.k("titleId").d());
        datosGenerales.setCodigoPerfil(
                titleElement.k("profileId").d());

        if (!titleElement.k("profileName").f())
            datosGenerales.setPerfil(
                    titleElement.k("profileName").d());

        j_2 validityZones =
                titleElement.k("validityZones");
        if (validityZones != null &&
                !validityZones.f() &&
                validityZones.h()) {
            datosGenerales.setZonasValidez(
                    titleElement.k("validityZones").d());
        }

        if (isMultitrip) {

            MultiTripTitle multiTripTitle =
                    new MultiTripTitle();
            multiTripTitle.setDatosGenerales(datosGenerales);

            // The trip count is parsed as a decimal integer.
            int trips =
                    Integer.parseInt(
                            titleElement.k("trips").d());
            multiTripTitle.setNumViajesDisponibles(trips);

            ret = multiTripTitle;

        } else {

            TemporalLatTitle tempLatTitle = new TemporalLatTitle();
            tempLatTitle.setCarga(new BalanceValidity());
            tempLatTitle.setRecarga(new BalanceValidity());
            tempLatTitle.setDatosGenerales(datosGenerales);
            SimpleDateFormat originalFormat =
                    new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat newFormat =
                    new SimpleDateFormat("dd-MM-yyyy",
                            Locale.getDefault());

            // Every date below is optional, but a present date that does not parse throws
            // ParseException, and parseBalance then drops the whole title.
            if(!titleElement.k("firstDateValCharge").f()){
                Date a =
                        originalFormat.parse(
                                titleElement.k("firstDateValCharge").d());
                tempLatTitle.getCarga().setFechaPrimerUso(
                        newFormat.format(a));
            }

            // The charge expiry uses finalDateValCharge and falls back to finishChargeDate;
            // remaining days are counted from the current time.
            if(!titleElement.k("finalDateValCharge").f()){

                Date a =
                        originalFormat.parse(
                                titleElement.k("finalDateValCharge").d());
                long daysBetween = TimeUtils.daysBetween(new Date(), a);

                tempLatTitle.getCarga().setDiasRestantes(daysBetween);
                tempLatTitle.getCarga().setFechaCaducidad(
                        newFormat.format(a));

            }else if(!titleElement.k("finishChargeDate").f()){

                Date a =
                        originalFormat.parse(
                                titleElement.k("finishChargeDate").d());
                long daysBetween = TimeUtils.daysBetween(new Date(), a);

                tempLatTitle.getCarga().setDiasRestantes(daysBetween);
                tempLatTitle.getCarga().setFechaCaducidad(
                        newFormat.format(a));

            }

            if(!titleElement.k("initChargeDate").f()){
                Date a =
                        originalFormat.parse(
                                titleElement.k("initChargeDate").d());
                tempLatTitle.getCarga().setFechaIniValidez(
                        newFormat.format(a));
            }

            if(!titleElement.k("chargeValidated").f()){
                Date a =
                        originalFormat.parse(
                                titleElement.k("chargeValidated").d());
                tempLatTitle.getCarga().setFechaLimiteValidacion(
                        newFormat.format(a));
            }

            if(!titleElement.k("firstDateValRecharge").f()){

                Date a =
                        originalFormat.parse(
                                titleElement.k("firstDateValRecharge").d());
                tempLatTitle.getRecarga().setFechaIniValidez(
                        newFormat.format(a));
            }

            // The recharge expiry follows the same rule, preferring finalDateValRecharge over
            // finishRechargeDate.
            if(!titleElement.k("finalDateValRecharge").f()){

                Date a =
                        originalFormat.parse(
                                titleElement.k("finalDateValRecharge").d());
                long daysBetween = TimeUtils.daysBetween(new Date(), a);

                tempLatTitle.getRecarga().setDiasRestantes(daysBetween);
                tempLatTitle.getRecarga().setFechaCaducidad(
                        newFormat.format(a));

            }else if(!titleElement.k("finishRechargeDate").f()){

                Date a =
                        originalFormat.parse(
                                titleElement.k("finishRechargeDate").d());
                long daysBetween = TimeUtils.daysBetween(new Date(), a);

                tempLatTitle.getRecarga().setDiasRestantes(daysBetween);
                tempLatTitle.getRecarga().setFechaCaducidad(
                        newFormat.format(a));
            }

            if(!titleElement.k("initRechargeDate").f()){
                Date a =
                        originalFormat.parse(titleElement.k("initRechargeDate").d());
                tempLatTitle.getRecarga().setFechaPrimerUso(
                        newFormat.format(a));
            }

            if(!titleElement.k("rechargeValidated").f()){
                Date a =
                        originalFormat.parse(
                                titleElement.k("rechargeValidated").d());
                tempLatTitle.getRecarga().setFechaLimiteValidacion(
                        newFormat.format(a));
            }

            ret = tempLatTitle;
        }

        return ret;
    }

}
