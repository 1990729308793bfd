package handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import es.eltara.metroandroid.EltaRaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Manejador de mensajes para el hilo principal que retiene los mensajes que llegan mientras está
 * en pausa (la pantalla no está visible) y los procesa al reanudarse.
 */
public abstract class ManejadorMensajes extends Handler {

    /**
     * Tipos de mensaje; msg.what es el ordinal del tipo.
     */
    public enum TipoMensaje {
        ERROR_CALCULO_RUTA
    }

    protected static final TipoMensaje[] TIPOS_MENSAJE = TipoMensaje.values();

    protected EltaRaActivity actividad;

    private boolean pausado;

    private final List<Message> pendientes = new ArrayList<Message>();

    public ManejadorMensajes() {
        super(Looper.getMainLooper());
    }

    public void setActividad(EltaRaActivity actividad) {
        this.actividad = actividad;
    }

    public final void pausar() {
        pausado = true;
    }

    /**
     * Procesa, en el orden en que llegaron, los mensajes retenidos durante la pausa.
     */
    public final void reanudar() {
        pausado = false;
        while (!pendientes.isEmpty()) {
            sendMessage(pendientes.remove(0));
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (pausado) {
            // El mensaje se recicla al volver de handleMessage: se guarda una copia.
            pendientes.add(Message.obtain(msg));
        } else {
            procesarMensaje(msg);
        }
    }

    protected abstract void procesarMensaje(Message msg);
}
