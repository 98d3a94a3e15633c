package com.RenraVia.SafeVideo;

/**
 * A video: a public one of the media store (id is its media id, galleriaid -10) or a hidden one
 * (id is its foto row, nome its file in the app's files dir).
 */
class VideoFile {

    public final long id;
    public final int galleriaid;
    public final String nome;
    public final String percorso;
    public String thumb;
    public final long data;

    public VideoFile(long id, int galleriaid, String nome, String percorso, String thumb, long data) {
        this.id = id;
        this.galleriaid = galleriaid;
        this.nome = nome;
        this.percorso = percorso;
        this.thumb = thumb;
        this.data = data;
    }

    public String getDate() {
        return HTUtils.getDate(data);
    }
}
