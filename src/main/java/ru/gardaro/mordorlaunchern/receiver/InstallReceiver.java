package ru.gardaro.mordorlaunchern.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import ru.gardaro.mordorlaunchern.activity.MainActivity;

public class InstallReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/Mordor.apk";

        File fileToDelete = new File(filePath);
        deleteRecursively(fileToDelete);


        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }
    public void deleteRecursively(File fileOrDirectory) {
        // проверяем, существует ли файл
        if (!fileOrDirectory.exists()) {
            return;
        }
        // проверяем, является ли это директорией
        if (fileOrDirectory.isDirectory()) {
            // если директория - рекурсивно вызываем этот же метод для каждого файла в ней
            File[] files = fileOrDirectory.listFiles();
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        // удаляем файл или пустую директорию
        fileOrDirectory.delete();
    }
}
