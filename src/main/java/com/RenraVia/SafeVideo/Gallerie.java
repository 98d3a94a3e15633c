/*
 * Holds a gallery's id, name and creation and modification times in epoch milliseconds, set once
 * in the constructor.
 */
package com.RenraVia.SafeVideo;

import java.text.SimpleDateFormat;
import java.util.Date;

class Gallerie {

    public final String nome;
    public final String id;
    private final long datamodifica;
    private final long datacreazione;

    @SuppressWarnings("SameParameterValue")
    public Gallerie(String id, String nome, long datac, long datam) {
        this.id = id;
        this.nome = nome;
        this.datacreazione = datac;
        this.datamodifica = datam;
    }

    /**
     * Formats any millisecond value in the default locale and time zone, giving a day name, day,
     * month, year and 24-hour time; it ignores the stored times.
     */
    public String getDate(long data) {
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
        Date d = new Date(data);
        return df.format(d);
    }
}
