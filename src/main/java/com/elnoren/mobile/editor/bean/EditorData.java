/*
 * Holds an editor document's id, title, content and note text, each with a plain getter and
 * setter. Any field that has not been set is null.
 */
package com.elnoren.mobile.editor.bean;

/**
 * A rich-text document being edited: its id, title, HTML content and the note text.
 */
public class EditorData {
    private String id;
    private String title;
    private String content;
    private String noteContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }
}
