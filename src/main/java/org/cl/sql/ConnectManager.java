/*
 * Keeps the app's saved database connections in step across three places: the records in the
 * private file record.xml, the live DatabaseConnect objects, and the on-screen DatabaseList.
 * Construction loads the file, then wraps each record in a DatabaseConnect, so recovered records
 * and live objects are separate objects matched by connectName; delete, edit and lookup all scan
 * by that name. The new-connection form adds to all three places, rewrites the whole file and then
 * test-connects. Each DatabaseConnect opens a DatabaseOperation for its type, keeps a
 * ConnectState, and appends results to its own log file.
 */
package org.cl.sql;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ConnectManager
{
    private Context currentContext;
    /**
     * Live connection objects shown in the list; those recovered from file are different objects
     * from their entries in connectRecord.
     */
    private ArrayList<DatabaseConnect> currentConnectList;
    /**
     * Persisted settings, one per saved connection, in file order; UpdateRecord serializes exactly
     * this list.
     */
    private ArrayList<ConnectInfo> connectRecord;
    private DatabaseList list;
    /**
     * Name of the file in app-private storage, opened through Context.openFileInput and
     * openFileOutput.
     */
    private String recordFileName = "record.xml";
    /**
     * True while the new-connection form holds a name already taken; lets the text watcher act
     * only when a clash begins or ends.
     */
    private boolean isNameClash = false;

    public ConnectManager(Context context, DatabaseList List)
    {
        currentContext = context;
        list = List;
        currentConnectList = new ArrayList<>();
        connectRecord = new ArrayList<>();
        // LoadRecord must run first, because RecoverRecord builds the live list and the screen
        // rows from the records it fills.
        LoadRecord();
        RecoverRecord();
    }

    /**
     * Rebuilds connectRecord from record.xml with a pull parser. A connectName start tag opens a
     * new record named by its name attribute; each child tag's text fills one field through
     * nextText, which also moves past that child's end tag, so the loop only meets the end tags of
     * connectName and record. Only connectName is pushed on tagStack, so the closing record tag
     * finds the stack empty and adds nothing. A missing file is created holding an empty record
     * element; other errors show a toast.
     */
    private void LoadRecord()
    {
        try
        {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            Stack<String> tagStack = new Stack<>();
            FileInputStream file = currentContext.openFileInput(recordFileName);
            parser.setInput(file, "UTF-8");
            int xmlEvent = parser.getEventType();
            ConnectInfo newRecord = null;
            for (; xmlEvent != XmlPullParser.END_DOCUMENT; xmlEvent = parser.next())
            {
                String tagName = parser.getName();
                // Text and document events carry no tag name and are skipped.
                if (tagName == null) continue;
                switch (xmlEvent)
                {
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("connectName"))
                        {
                            newRecord = new ConnectInfo();
                            newRecord.connectName = parser.getAttributeValue(null, "name");
                            tagStack.push(tagName);
                        }
                        else
                        {
                            switch (tagName)
                            {
                                case "userName":
                                    newRecord.userName = parser.nextText();
                                    break;
                                case "hostName":
                                    newRecord.hostName = parser.nextText();
                                    break;
                                case "portName":
                                    newRecord.portName = parser.nextText();
                                    break;
                                case "password":
                                    newRecord.password = parser.nextText();
                                    break;
                                case "serviceName":
                                    newRecord.serviceName = parser.nextText();
                                    break;
                                case "connectType":
                                    // The type is stored as its enum ordinal, so reordering the
                                    // SQLType constants would change which type saved records load
                                    // as.
                                    newRecord.connectType = SQLType.values()[(new Integer(parser.nextText()))];
                                    break;
                                default:break;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (!tagStack.isEmpty())
                        {
                            if (tagStack.peek().equals("connectName"))
                            {
                                // Added at its closing tag, once every child field has been read.
                                connectRecord.add(newRecord);
                            }
                            tagStack.pop();
                        }
                        break;
                }
            }
            file.close();
        }
        catch (FileNotFoundException e)
        {
            try
            {
                // The file does not exist on this path, so append mode creates it; the root
                // element written lets the next load parse an empty list.
                FileOutputStream file = currentContext.openFileOutput(recordFileName, Context.MODE_APPEND);
                byte[] data = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><record></record>".getBytes();
                file.write(data);
                file.close();
            }
            catch (Exception e1)
            {
                Toast.makeText(currentContext, e1.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(currentContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A newly created connection goes in as one object in both the live list and the record list,
     * gets a row on screen, and the file is rewritten at once.
     */
    private void AddRecord(DatabaseConnect info)
    {
        currentConnectList.add(info);
        connectRecord.add(info);
        list.AddItem(info);
        UpdateRecord();
    }

    // Escapes XML special characters; null is written as "null"
    private String EscapeXml(String value)
    {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Overwrites record.xml with every entry of connectRecord, so each add, edit or delete must
     * change connectRecord first. For two records the output is the XML header, the opening record
     * tag, two connectName elements with six child tags each, and the closing record tag. A
     * failure only shows a toast; the in-memory lists keep their changes.
     */
    private void UpdateRecord()
    {
        try
        {
            FileOutputStream out = currentContext.openFileOutput(recordFileName, Context.MODE_PRIVATE);
            String info = "";
            String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><record>";
            String tail = "</record>";
            for (ConnectInfo record : connectRecord)
            {
                // Text is escaped so names or passwords holding &, <, > or a double quote still
                // parse on reload; the type is written as its ordinal, which LoadRecord maps back
                // through values().
                info += "<connectName name=\"" + EscapeXml(record.connectName) + "\">" +
                        "<userName>" + EscapeXml(record.userName) + "</userName>" +
                        "<hostName>" + EscapeXml(record.hostName) + "</hostName>" +
                        "<portName>" + EscapeXml(record.portName) + "</portName>" +
                        "<serviceName>" + EscapeXml(record.serviceName) + "</serviceName>" +
                        "<password>" + EscapeXml(record.password) + "</password>" +
                        "<connectType>" + record.connectType.ordinal() + "</connectType>" +
                        "</connectName>";
            }
            out.write((head + info + tail).getBytes());
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            Toast.makeText(currentContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only opens the form; the connection is created when the form's button is pressed with a
     * non-empty name.
     */
    public void CreateNewConnect(SQLType sqltype)
    {
        ShowDialog(sqltype);
    }

    /**
     * Runs once from the constructor to give each loaded record a live DatabaseConnect and a list
     * row, in file order.
     */
    private void RecoverRecord()
    {
        for (ConnectInfo record : connectRecord)
        {
            DatabaseConnect connect = new DatabaseConnect(record);
            currentConnectList.add(connect);
            list.AddItem(connect);
        }
    }

    private void DeleteItem(ListItem item)
    {
        list.DeleteItem(item);
    }

    /**
     * Matches by name, because recovered live objects are not the record objects; the loop keeps
     * the last match. The log file is removed and the connection closed before it leaves the live
     * list, the records and the screen, and the file is then rewritten. With no match nothing
     * changes.
     */
    public void DeleteConnect(ListItem item)
    {
        DatabaseConnect obj= null;
        for (DatabaseConnect connect : currentConnectList)
        {
            if (connect.connectName.equals(item.connectName)) obj = connect;
        }
        if (obj != null)
        {
            obj.DeleteLog();
            obj.Close();
            currentConnectList.remove(obj);
            DeleteConnectRecord(item);
            DeleteItem(item);
            UpdateRecord();
        }
    }

    /**
     * A ListItem can be passed here because it is a ConnectInfo; the last record with the same
     * name is removed.
     */
    private void DeleteConnectRecord(ConnectInfo info)
    {
        ConnectInfo obj = null;
        for (ConnectInfo record : connectRecord)
        {
            if (info.connectName.equals(record.connectName)) obj = record;
        }
        if (obj != null)
        {
            connectRecord.remove(obj);
        }
    }

    /**
     * Looks only in the saved records; the new-connection form uses it to block names already
     * taken.
     */
    public boolean IsExist(String connectName)
    {
        for (ConnectInfo record : connectRecord)
        {
            if (record.connectName.equals(connectName)) return true;
        }
        return false;
    }

    public ListItem GetItemByView(View view)
    {
        return list.GetItemByView(view);
    }

    public DatabaseConnect GetConnectByItem(ListItem item)
    {
        return GetConnectByInfo(item);
    }

    /**
     * Returns the first live connection whose name equals info's, or null when none does.
     */
    public DatabaseConnect GetConnectByInfo(ConnectInfo info)
    {
        for (DatabaseConnect connect : currentConnectList)
        {
            if (connect.connectName.equals(info.connectName))
            {
                return connect;
            }
        }
        return null;
    }

    /**
     * One live connection row: its settings are the fields it inherits through ListItem, and it
     * adds a DatabaseOperation for the open connection and a log file named after the connection.
     */
    class DatabaseConnect extends ListItem
    {
        private String log;
        /**
         * First line of a log created by AddLog or reset by ClearConnectLog.
         */
        private String logHead = "/==============连接日志=================/";
        /**
         * Completed in the constructor to connect_log_ plus the name plus .txt and kept for the
         * object's life; EditConnect disables the name field, so name and file stay paired.
         */
        private String logFileName = "connect_log_";
        private DatabaseOperation dbOperation;

        private DatabaseConnect(ConnectInfo info)
        {
            super(currentContext, info);
            logFileName += info.connectName + ".txt";
        }

        /**
         * Creates the DatabaseOperation matching connectType, then tests it through Start; an
         * error while creating it is shown as a toast.
         */
        public void Connect()
        {
            try
            {
                switch (connectType)
                {
                    case MYSQL:
                        dbOperation = new MysqlOperation(currentContext, this);
                        break;
                    case SQLite:
                        dbOperation = new SqliteOperation(currentContext, this);
                        break;
                    case Oracle:
                        dbOperation = new OracleOperation(currentContext, this);
                    default:
                        break;
                }
                Start();
            }
            catch (Exception e)
            {
                Toast.makeText(currentContext, currentContext.getString(R.string.unknown_error)
                + ":" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Test-opens the connection and records the result as state and log line. SQLite opens and
         * closes at once and needs a file path in hostName; an empty one raises an error that sets
         * Fail. Other types pass a listener and set state and log in OnOpenEnd, when the open
         * ends. Any exception here sets Fail, shows a toast and logs its message.
         */
        private void Start()
        {
            try
            {
                if (dbOperation.GetInfo().connectType == SQLType.SQLite)
                {
                    if (dbOperation.GetInfo().hostName.length() == 0)
                    {
                        throw new
                                Exception(currentContext.getString(R.string.sqlite_empty_file_path));
                    }
                    dbOperation.Open(null);
                    SetState(ConnectState.OK);
                    log = currentContext.getString(R.string.connect_ok);
                    // Closed again right after the test open, with the result then written to the
                    // log.
                    dbOperation.Close();
                    AddLog(log);
                }
                else
                {
                    dbOperation.Open(new DatabaseOperation.OnOpenListener()
                    {
                        @Override
                        public void OnOpenStart(DatabaseOperation dbOperation)
                        {}

                        @Override
                        public void OnOpenEnd(DatabaseOperation dbOperation)
                        {
                            if (dbOperation.IsConnectError())
                            {
                                SetState(ConnectState.Fail);
                                log = dbOperation.GetConnectErrorMsg();
                                AddLog(log);
                                Toast.makeText(currentContext,
                                        currentContext.getString(R.string.connect_fail_hint),
                                        Toast.LENGTH_SHORT).show();
                            } else
                            {
                                SetState(ConnectState.OK);
                                log = currentContext.getString(R.string.connect_ok);
                                try
                                {
                                    dbOperation.Close();
                                } catch (Exception e)
                                {
                                    Toast.makeText(currentContext,
                                            currentContext.getString(R.string.unknown_error)
                                                    + ":" + e.getLocalizedMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                AddLog(log);
                            }
                        }
                    });
                }
            }
            catch (Exception e)
            {
                SetState(ConnectState.Fail);
                log = e.getMessage();
                Toast.makeText(currentContext, currentContext.getString(R.string.connect_fail_hint),
                        Toast.LENGTH_SHORT).show();
                AddLog(log);
            }
        }

        /**
         * Sends a ConnectInfo copy of this connection's fields, read back in
         * DatabaseActivity.onCreate under the key connect_info.
         */
        public void GotoDatabaseView()
        {
            Intent newIntent = new Intent(currentContext, DatabaseActivity.class);
            newIntent.putExtra("connect_info", new ConnectInfo(this));
            currentContext.startActivity(newIntent);
        }

        /**
         * Opens LogActivity on this connection's log file, first creating an empty file if none
         * exists; if that creation fails a toast is shown and no activity starts.
         */
        public void CheckConnectLog()
        {
            File logFile = new File(ShareData.GetConnectLogPath() + "/" + logFileName);
            if (!logFile.exists())
            {
                try
                {
                    if (!logFile.createNewFile())
                    {
                        throw new Exception(currentContext.getString(R.string.unknown_error));
                    }
                    Intent logIntent = new Intent(currentContext, LogActivity.class);
                    logIntent.putExtra("file_path", logFile.getAbsolutePath());
                    currentContext.startActivity(logIntent);
                }
                catch (Exception e)
                {
                    Toast.makeText(currentContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Intent logIntent= new Intent(currentContext, LogActivity.class);
                logIntent.putExtra("file_path", logFile.getAbsolutePath());
                currentContext.startActivity(logIntent);
            }
        }

        /**
         * Truncates an existing log to just the header line; a missing log is created empty,
         * without the header.
         */
        public void ClearConnectLog()
        {
            File logFile = new File(ShareData.GetConnectLogPath() + "/" + logFileName);
            if (logFile.exists())
            {
                try
                {
                    FileWriter write  = new FileWriter(logFile);
                    write.write(logHead + "\n");
                    write.flush();
                    write.close();
                } catch (Exception e)
                {
                    Toast.makeText(currentContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                try
                {
                    if (!logFile.createNewFile())
                    {
                        throw new Exception(currentContext.getString(R.string.unknown_error));
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(currentContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Shows the form for this connection's type, filled with its current values. The name
         * field is disabled, as the name links this object to its record and log file. The button
         * copies the edited fields back, closes the connection so its state returns to Unknown,
         * copies them into the record with the same name and rewrites the file; it does not
         * reconnect.
         */
        public void EditConnect()
        {
            final Dialog connectDialog = new Dialog(currentContext,
                    R.style.Theme_AppCompat_Dialog_Alert);
            connectDialog.setCanceledOnTouchOutside(true);
            final View layout;
            switch (connectType)
            {
                case MYSQL:
                    layout = LayoutInflater.from(currentContext).inflate(R.layout.connect_mysql,
                            null);
                    break;
                case SQLite:
                    layout = LayoutInflater.from(currentContext).inflate(R.layout.connect_sqlite,
                            null);
                    break;
                case Oracle:
                    layout = LayoutInflater.from(currentContext).inflate(R.layout.connect_oracle,
                            null);
                    break;
                default:
                    layout = null;
                    break;
            }
            connectDialog.setContentView(layout);
            EditText connectName = layout.findViewById(R.id.connectName);
            connectName.setHint(currentContext.getString(R.string.connect_name) +
                    currentContext.getString(R.string.disable));
            connectName.setEnabled(false);
            final EditText userNameView = layout.findViewById(R.id.userName);
            userNameView.setText(userName);
            final EditText passwordView = layout.findViewById(R.id.password);
            passwordView.setText(password);
            final EditText hostNameView = layout.findViewById(R.id.hostName);
            hostNameView.setText(hostName);
            switch (connectType)
            {
                // Port is filled only for Oracle and MySQL, service only for Oracle.
                case Oracle:
                    ((EditText)layout.findViewById(R.id.portName)).setText(portName);
                    ((EditText)layout.findViewById(R.id.serviceName)).setText(serviceName);
                    break;
                case MYSQL:
                    ((EditText)layout.findViewById(R.id.portName)).setText(portName);
                    break;
                default:
            }
            Button start = layout.findViewById(R.id.startConnect);
            start.setText(R.string.ok);
            final DatabaseConnect connect = this;
            start.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    connect.password = passwordView.getText().toString();
                    connect.userName = userNameView.getText().toString();
                    connect.hostName = hostNameView.getText().toString();
                    switch (connect.connectType)
                    {
                        case Oracle:
                            connect.portName = ((EditText)layout.findViewById(R.id.portName)).
                                    getText().toString();
                            connect.serviceName = ((EditText)layout.findViewById(R.id.
                                    serviceName)).getText().toString();
                            break;
                        case MYSQL:
                            connect.portName = ((EditText)layout.findViewById(R.id.portName)).
                                    getText().toString();
                            break;
                        default:
                            break;
                    }
                    connect.Close();
                    // Recovered connections have separate record objects, so the record is found
                    // by name and overwritten with Copy.
                    for (ConnectInfo info : connectRecord)
                    {
                        if (info.connectName.equals(connect.connectName))
                        {
                            info.Copy(connect);
                        }
                    }
                    UpdateRecord();
                    connectDialog.cancel();
                }
            });
            connectDialog.show();
        }

        /**
         * Removes this connection's log file if present; a failed delete shows a toast.
         */
        private void DeleteLog()
        {
            File logFile = new File(ShareData.GetConnectLogPath() + "/" + logFileName);
            if (logFile.exists())
            {
                if (!logFile.delete())
                {
                    Toast.makeText(currentContext,
                            currentContext.getString(R.string.unknown_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Works before any Connect, since dbOperation stays null until then; the state becomes
         * Unknown only if closing raises no error.
         */
        public void Close()
        {
            try
            {
                if (dbOperation != null) dbOperation.Close();
                SetState(ConnectState.Unknown);
            } catch (Exception e)
            {
                Toast.makeText(currentContext,
                        currentContext.getString(R.string.unknown_error) +
                                ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Appends one line with the date and time, the type's toString and the message, separated
         * by | characters. A file that does not exist yet is created and gets the header line
         * before the entry; any failure shows a toast and the line is lost.
         */
        private void AddLog(String log)
        {
            File logFile = new File(ShareData.GetConnectLogPath() + "/" + logFileName);
            if (!logFile.exists())
            {
                try
                {
                    if (!logFile.createNewFile())
                    {
                        throw new Exception(currentContext.getString(R.string.unknown_error));
                    }
                    FileWriter write  = new FileWriter(logFile, true);
                    write.write(logHead + "\n");
                    write.write(ShareData.GetDateTime() + "|" + this.connectType.toString() +
                            "|: " + log + "\n");
                    write.flush();
                    write.close();
                }
                catch (Exception e)
                {
                    Toast.makeText(currentContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                try
                {
                    FileWriter write = new FileWriter(logFile, true);
                    write.append(ShareData.GetDateTime() + "|" + this.connectType.toString() +
                            "|: " + log + "\n");
                    write.flush();
                    write.close();
                }
                catch (Exception e)
                {
                    Toast.makeText(currentContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the new-connection form for the given type and wires its two listeners; a connection
     * is created only from the button.
     */
    private void ShowDialog(final SQLType type)
    {
        final ConnectInfo info = new ConnectInfo();
        // Each new form starts with no clash, also after a form cancelled while its name clashed.
        isNameClash = false;
        final HintDialog connectDialog;
        switch (type)
        {
            case MYSQL:
                connectDialog = new HintDialog(currentContext, R.string.new_connect,
                        android.R.color.holo_blue_dark, R.layout.connect_mysql);
                break;
            case SQLite:
                connectDialog = new HintDialog(currentContext, R.string.new_connect,
                        android.R.color.holo_blue_dark,R.layout.connect_sqlite);
                break;
            case Oracle:
                connectDialog = new HintDialog(currentContext, R.string.new_connect,
                        android.R.color.holo_blue_dark, R.layout.connect_oracle);
                break;
            default:
                connectDialog = null;
                break;
        }
        final View layout = connectDialog.GetView();
        final Button start = layout.findViewById(R.id.startConnect);
        final EditText connectName = layout.findViewById(R.id.connectName);
        connectName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Checks the name after each edit and changes the look only when a clash begins or
            // ends: a taken name turns the text red, disables the button and shows one toast, and
            // a free name restores black text and the button.
            @Override
            public void afterTextChanged(Editable s)
            {
                if (IsExist(s.toString()))
                {
                    if (!isNameClash)
                    {
                        isNameClash = true;
                        connectName.setTextColor(currentContext.getColor(android.R.color.
                                holo_red_light));
                        start.setBackground(currentContext.getDrawable(R.drawable.
                                button_fail_radius));
                        start.setEnabled(false);
                        Toast.makeText(currentContext, currentContext.getString(R.string.name_clash),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    if (isNameClash)
                    {
                        isNameClash = false;
                        connectName.setTextColor(currentContext.getColor(android.R.color.black));
                        start.setEnabled(true);
                        start.setBackground(currentContext.getDrawable(R.drawable.
                                button_ok_radius));
                    }
                }
            }
        });
        final EditText userName = layout.findViewById(R.id.userName);
        final EditText password = layout.findViewById(R.id.password);
        final EditText hostName = layout.findViewById(R.id.hostName);

        // Reads the form into info; SQLite takes only name, user, password and host. An empty name
        // shows a toast and leaves the form open. Otherwise the connection is added and saved
        // before Connect tests it, so a failed test still leaves it listed, and the form closes.
        start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                info.connectName = connectName.getText().toString();
                info.password = password.getText().toString();
                info.userName = userName.getText().toString();
                info.hostName = hostName.getText().toString();
                switch (type)
                {
                    case MYSQL:
                        info.portName = ((EditText)layout.findViewById(R.id.portName)).
                                getText().toString();
                        break;
                    case Oracle:
                        info.portName = ((EditText)layout.findViewById(R.id.portName)).
                                getText().toString();
                        info.serviceName = ((EditText)layout.findViewById(R.id.
                                serviceName)).getText().toString();
                        break;
                    default:
                        break;
                }
                isNameClash = false;
                if (!info.connectName.equals(""))
                {
                    info.connectType = type;
                    DatabaseConnect connect = new DatabaseConnect(info);
                    AddRecord(connect);
                    connect.Connect();
                    connectDialog.Close();
                }
                else
                {
                    Toast.makeText(currentContext,
                            currentContext.getString(R.string.name_empty),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        connectDialog.Show();
    }
}
