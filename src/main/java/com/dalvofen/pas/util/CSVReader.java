package com.dalvofen.pas.util;

import java.io.Reader;
import java.io.StreamTokenizer;

/**
 *
 * Reads comma-separated lines where each String may or may
 * not have quotes around it.
 *
 *
 */
public class CSVReader {
    StreamTokenizer tokenizer;
    Reader reader;
    public CSVReader(Reader reader) {
        this.reader = reader;
        this.tokenizer = new StreamTokenizer(reader);
        // After the reset every character is ordinary and numbers are not parsed; the calls below
        // then define words, quotes and the separator.
        tokenizer.resetSyntax();
        // Space through 255 are word characters, so spaces stay inside fields. Tab, '\r' and '\n'
        // remain ordinary.
        tokenizer.wordChars(' ',255);
        tokenizer.quoteChar('"');
        tokenizer.ordinaryChar(',');
    }
    /**
     *
     * Reads a line into the provided String array.
     * @returns true if the reading was successful, false if EOF was reached
     * @throws Exception
     */
    public boolean readLine(String s[]) throws Exception {
        int i,ret;
        boolean tokenRead = false;
        for (i=0;i<s.length;i++) s[i]="";
        i=0;
        // Unused slots stay "", and fields beyond s.length are read but dropped. Within one field
        // the last token wins.
        ret = tokenizer.nextToken();
        while (ret!=StreamTokenizer.TT_EOF && ret!=StreamTokenizer.TT_EOL &&
               ret!='\n' && ret!='\r') {
            tokenRead = true;
            if (i<s.length) {
                if (ret==StreamTokenizer.TT_NUMBER) {
                    s[i]=Double.toString(tokenizer.nval);
                } else if (ret==StreamTokenizer.TT_WORD) {
                    s[i]=tokenizer.sval;
                } else if (ret=='"') {
                    s[i]=tokenizer.sval;
                } else if (ret==',') {
                    i++;
                } else {
                    // Any other ordinary character, such as a tab, is stored as its numeric code.
                    s[i]=Integer.toString(ret);
                }
            }
            ret = tokenizer.nextToken();
        }
        // A last line without a line break still returns true.
        if (ret==StreamTokenizer.TT_EOF && !tokenRead) return false;
        while (ret==StreamTokenizer.TT_EOL || ret=='\n' || ret=='\r') ret = tokenizer.nextToken();
        tokenizer.pushBack();
        return true;
    }
    public void close() throws Exception {
        reader.close();
    }
}
