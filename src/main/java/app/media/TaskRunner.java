package app.media;

import android.os.AsyncTask;

/**
 * Lanza las tareas asíncronas de la aplicación en el pool de hilos de AsyncTask, de modo que una
 * tarea lenta (una descarga, una consulta al servidor) no retrase a las demás.
 */
public abstract class TaskRunner {

    /**
     * Sin parámetros la tarea recibe null: un array vacío creado desde una referencia sin tipo
     * sería un Object[], que las tareas de tipo AsyncTask&lt;Void, ...&gt; no admiten.
     */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params.length == 0 ? null : params);
    }

    /**
     * Una tarea está libre si no existe o no está en ejecución.
     */
    public static boolean isIdle(AsyncTask task) {
        return task == null || task.getStatus() != AsyncTask.Status.RUNNING;
    }
}
