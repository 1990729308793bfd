/*
 * Models a transport card from one of two origins: issuer, maker and personalisation codes, card
 * and chip numbers, validity dates, batch data, a user group, profiles, titles and status texts.
 * The nested CardType enum turns a two-character code into a card kind, which esTarjetaMulti
 * checks. Identity for equals and hashCode comes from origen and the code, number, date and batch
 * fields, not from the lists or the card type.
 */
package es.eltara.metroandroid.modelo.ttp;

import java.util.List;
import java.util.Objects;

public class TtpCard {

    /**
     * Defaults to DESCONOCIDO so esTarjetaMulti works on a card whose type was never set;
     * setCardType(null) would make it throw a NullPointerException.
     */
    protected CardType cardType = CardType.DESCONOCIDO;
    protected CardOrigin origen;
    protected String codigoEmisor;
    protected String codigoFabricante;
    protected String codigoPrepersonalizador;
    protected String codigoPersonalizador;
    protected String cardNumber;
    protected String numSerieChip;
    protected String fechaIniValidez;
    protected String fechaFinValidez;
    protected String lote;
    protected String numSerieLote;
    protected Colectivo colectivo;
    /**
     * The list getters and setters hand over the same list objects the card holds, so changes made
     * through a returned list show up in this card.
     */
    protected List<Perfil> listaPerfiles;
    protected List<TransportTitle> listaTitulos;
    protected List<String> statusDescriptions;

    public enum CardOrigin
    {
        CRTM, LAT
    }

    /**
     * Each constant carries the two-character code it is matched against. Codes are compared
     * exactly, so matching is case-sensitive.
     */
    public enum CardType
    {
        NORMAL("00"),
        ANONIMA("01"),
        AZUL("02"),
        TURISTICA("03"),
        MULTI("04"),
        INFANTIL("05"),
        USO_FUTURO("06"),
        TAJETA_BUS_BUS("07"),
        TARJETA_PILOTO_ABONO_PLUS_MULTIVIAJES("F1"),
        TARJETA_PILOTO_MULTIVIAJES("F2"),
        DESCONOCIDO("FF");

        private final String controlDigit;

        CardType(String controlDigit)
        {
            this.controlDigit = controlDigit;
        }

        /**
         * Scans all constants in declaration order and returns the first whose code equals digit.
         * It falls back to DESCONOCIDO for null or unknown input. For example "04" gives MULTI,
         * while "f1" gives DESCONOCIDO because "F1" differs in case; "FF" also gives DESCONOCIDO,
         * but as a direct match.
         */
        public static CardType fromControlDigit(String digit)
        {
            for (CardType i : CardType.values())
                if (i.getControlDigit().equals(digit))
                    return i;

            return CardType.DESCONOCIDO;
        }

        public String getControlDigit()
        {
            return controlDigit;
        }

    }

    public boolean esTarjetaMulti()
    {
        // Goes through getCardType(), so a subclass that overrides it changes the answer.
        return getCardType().equals(CardType.MULTI);
    }

    /**
     * Two cards are equal when origen matches and eleven other fields match by Objects.equals,
     * which counts two nulls as equal. cardType and the profile, title and status lists are not
     * compared. Because of the instanceof check, a subclass instance can compare equal to a plain
     * TtpCard.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TtpCard)) return false;
        TtpCard tarjetaTTP = (TtpCard) o;
        return origen == tarjetaTTP.origen && Objects.equals(codigoEmisor, tarjetaTTP.codigoEmisor) && Objects.equals(codigoFabricante, tarjetaTTP.codigoFabricante) && Objects.equals(codigoPrepersonalizador, tarjetaTTP.codigoPrepersonalizador) && Objects.equals(codigoPersonalizador, tarjetaTTP.codigoPersonalizador) && Objects.equals(cardNumber, tarjetaTTP.cardNumber) && Objects.equals(numSerieChip, tarjetaTTP.numSerieChip) && Objects.equals(fechaIniValidez, tarjetaTTP.fechaIniValidez) && Objects.equals(fechaFinValidez, tarjetaTTP.fechaFinValidez) && Objects.equals(lote, tarjetaTTP.lote) && Objects.equals(numSerieLote, tarjetaTTP.numSerieLote) && Objects.equals(colectivo, tarjetaTTP.colectivo);
    }

    /**
     * Hashes origen and the ten string fields compared in equals, but leaves out colectivo. The
     * hashed fields are a subset of the compared ones, so equal cards still get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(origen, codigoEmisor, codigoFabricante, codigoPrepersonalizador, codigoPersonalizador, cardNumber, numSerieChip, fechaIniValidez, fechaFinValidez, lote, numSerieLote);
    }

    public String getCardNumber()
    {
        return cardNumber;
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getCodigoEmisor() {
        return codigoEmisor;
    }

    public String getCodigoFabricante() {
        return codigoFabricante;
    }

    public String getCodigoPersonalizador() {
        return codigoPersonalizador;
    }

    public String getCodigoPrepersonalizador() {
        return codigoPrepersonalizador;
    }

    public Colectivo getColectivo() {
        return colectivo;
    }

    public String getFechaFinValidez() {
        return fechaFinValidez;
    }

    public String getFechaIniValidez() {
        return fechaIniValidez;
    }

    public List<Perfil> getListaPerfiles() {
        return listaPerfiles;
    }

    public List<TransportTitle> getListaTitulos() {
        return listaTitulos;
    }

    public String getLote() {
        return lote;
    }

    public String getNumSerieChip() {
        return numSerieChip;
    }

    public String getNumSerieLote() {
        return numSerieLote;
    }

    public CardOrigin getOrigen() {
        return origen;
    }

    public List<String> getStatusDescriptions() {
        return statusDescriptions;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setCodigoEmisor(String codigoEmisor) {
        this.codigoEmisor = codigoEmisor;
    }

    public void setCodigoFabricante(String codigoFabricante) {
        this.codigoFabricante = codigoFabricante;
    }

    public void setCodigoPersonalizador(String codigoPersonalizador) {
        this.codigoPersonalizador = codigoPersonalizador;
    }

    public void setCodigoPrepersonalizador(String codigoPrepersonalizador) {
        this.codigoPrepersonalizador = codigoPrepersonalizador;
    }

    public void setColectivo(Colectivo colectivo) {
        this.colectivo = colectivo;
    }

    public void setFechaFinValidez(String fechaFinValidez) {
        this.fechaFinValidez = fechaFinValidez;
    }

    public void setFechaIniValidez(String fechaIniValidez) {
        this.fechaIniValidez = fechaIniValidez;
    }

    public void setListaPerfiles(List<Perfil> listaPerfiles) {
        this.listaPerfiles = listaPerfiles;
    }

    public void setListaTitulos(List<TransportTitle> listaTitulos) {
        this.listaTitulos = listaTitulos;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public void setNumSerieChip(String numSerieChip) {
        this.numSerieChip = numSerieChip;
    }

    public void setNumSerieLote(String numSerieLote) {
        this.numSerieLote = numSerieLote;
    }

    public void setOrigen(CardOrigin origen) {
        this.origen = origen;
    }

    public void setStatusDescriptions(List<String> statusDescriptions) {
        this.statusDescriptions = statusDescriptions;
    }

    /**
     * Prints the identity fields plus colectivo and the profile and title lists, using each
     * element's own toString. cardType and statusDescriptions are not included.
     */
    @Override
    public String toString() {
        return "TarjetaTTP{" +
                "origen=" + origen +
                ", codigoEmisor='" + codigoEmisor + '\'' +
                ", codigoFabricante='" + codigoFabricante + '\'' +
                ", codigoPrepersonalizador='" + codigoPrepersonalizador + '\'' +
                ", codigoPersonalizador='" + codigoPersonalizador + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", numSerieChip='" + numSerieChip + '\'' +
                ", fechaIniValidez='" + fechaIniValidez + '\'' +
                ", fechaFinValidez='" + fechaFinValidez + '\'' +
                ", lote='" + lote + '\'' +
                ", numSerieLote='" + numSerieLote + '\'' +
                ", colectivo=" + colectivo +
                ", listaPerfiles=" + listaPerfiles +
                ", listaTitulos=" + listaTitulos +
                '}';
    }

}
