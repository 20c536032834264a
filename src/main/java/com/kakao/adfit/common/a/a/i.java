package com.kakao.adfit.common.a.a;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;
import java.util.UUID;

/** The installation id: a random UUID made once and kept in the app's files dir. */
public class i {

    public static synchronized String a(Context context) {
        File file = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!file.exists()) {
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(UUID.randomUUID().toString());
                }
            }
            try (Scanner s = new Scanner(file)) {
                return s.next();
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
