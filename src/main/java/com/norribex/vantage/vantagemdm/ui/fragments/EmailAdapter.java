/*
 * Shows mail account configurations as rows in a RecyclerView. Each row holds the account's own
 * fields plus an outgoing and an incoming server block. onBindViewHolder writes the account fields
 * directly and calls bindServer twice: once with the outgoing server and once with the server from
 * the account's configs, each aimed at its own set of seven views. onCreateViewHolder inflates a
 * row and finds all nineteen views once. getItemCount sizes the list from the list passed to the
 * constructor.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.model.AccountConfigResponse;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.EmailViewHolder>  {

    /**
     * Held by reference, and positions index straight into it, so it must not be null.
     */
    private final List<AccountConfigResponse.AccountConfig> accounts;

    public EmailAdapter(List<AccountConfigResponse.AccountConfig> items) {
        accounts = items;
    }

    @Override
    public EmailAdapter.EmailViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_email, parent, false);
        EmailViewHolder viewHolder = new EmailAdapter.EmailViewHolder(view);
        view.clearAnimation();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final EmailAdapter.EmailViewHolder holder,
                                 int position) {
        // Kept on the holder so code that has the holder can reach the account it shows.
        holder.account = accounts.get(position);
        // Each field is written when its value is non-null. Holders are recycled, so a null
        // value clears the text from an earlier account in that view.
        if(accounts.get(position).getAccountName()!= null) {
            holder.accountNameView.setText(accounts.get(position).getAccountName());
        } else {
            holder.accountNameView.setText("");
        }

        if(accounts.get(position).getEmailAddress()!= null) {
            holder.emailAddressView.setText(accounts.get(position).getEmailAddress());
        } else {
            holder.emailAddressView.setText("");
        }

        if(accounts.get(position).getUserName()!= null) {
            holder.userNameView.setText( accounts.get(position).getUserName()  );
        } else {
            holder.userNameView.setText("");
        }

        if(accounts.get(position).getAccountType()!= null) {
            holder.accountTypeView.setText( accounts.get(position).getAccountType() );
        } else {
            holder.accountTypeView.setText("");
        }

        if(accounts.get(position).getPassword()!= null) {
            holder.passwordView.setText( accounts.get(position).getPassword() );
        } else {
            holder.passwordView.setText("");
        }

        // Plain ids show the outgoing server, the in-prefixed ids the incoming one.
        bindServer(accounts.get(position).getOutgoingServer(), holder.payloadCertificateUuidView, holder.outAccountTypeView,
                holder.useCertificateView, holder.mailServerView, holder.serverPortView, holder.useTlsView, holder.useSslView);
        // Without a configs object, the incoming block is cleared rather than left with text from
        // a recycled row.
        if (accounts.get(position).getConfigs() != null) {
            bindServer(accounts.get(position).getConfigs().getEmptyAccountA(), holder.inPayloadCertificateUuidView, holder.inAccountTypeView,
                    holder.inUseCertificateView, holder.inMailServerView, holder.inServerPortView, holder.inUseTlsView, holder.inUseSslView);
        } else {
            bindServer(null, holder.inPayloadCertificateUuidView, holder.inAccountTypeView,
                    holder.inUseCertificateView, holder.inMailServerView, holder.inServerPortView, holder.inUseTlsView, holder.inUseSslView);
        }
    }

    /**
     * Writes one server's settings; a null value leaves its view as it
     * was, and a missing server clears all seven.
     */
    private void bindServer(AccountConfigResponse.EmptyAccountA server, TextView payloadCertificateUuidView, TextView accountTypeView,
                            TextView useCertificateView, TextView mailServerView, TextView serverPortView,
                            TextView useTlsView, TextView useSslView) {
        // Because holders are recycled, clearing all seven matters here. This is the only place in
        // this class that blanks the server views.
        if (server == null) {
            payloadCertificateUuidView.setText("");
            accountTypeView.setText("");
            useCertificateView.setText("");
            mailServerView.setText("");
            serverPortView.setText("");
            useTlsView.setText("");
            useSslView.setText("");
            return;
        }
        if (server.getPayloadCertificateUuid() != null) {
            payloadCertificateUuidView.setText(server.getPayloadCertificateUuid());
        }
        if (server.getAccountType() != null) {
            accountTypeView.setText(server.getAccountType());
        }
        // The three flags are always written, as TRUE or FALSE, so they never keep stale text. For
        // example, isUseTls() true and isUseSsl() false show TRUE and FALSE.
        useCertificateView.setText(server.isUseCertificate() ? "TRUE" : "FALSE");
        if (server.getMailServer() != null) {
            mailServerView.setText(server.getMailServer());
        }
        if (server.getServerPort() != null) {
            // Joined to an empty string so any port value is shown as its text, for example a port
            // of 993 shows as "993".
            serverPortView.setText("" + server.getServerPort());
        }
        useTlsView.setText(server.isUseTls() ? "TRUE" : "FALSE");
        useSslView.setText(server.isUseSsl() ? "TRUE" : "FALSE");
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return accounts.size();
    }

    /**
     * accountTypeView holds the account's own type. outAccountTypeView and inAccountTypeView hold
     * each server's type, and those two are the ones passed to bindServer.
     */
    public class EmailViewHolder extends RecyclerView.ViewHolder {
        public final TextView accountNameView;
        public final TextView accountTypeView;
        public final TextView emailAddressView;
        public final TextView inAccountTypeView;
        public final TextView inMailServerView;
        public final TextView inPayloadCertificateUuidView;
        public final TextView inServerPortView;
        public final TextView inUseCertificateView;
        public final TextView inUseSslView;
        public final TextView inUseTlsView;
        public final TextView mailServerView;
        public final TextView outAccountTypeView;
        public final TextView passwordView;
        public final TextView payloadCertificateUuidView;
        public final TextView serverPortView;
        public final TextView useCertificateView;
        public final TextView useSslView;
        public final TextView useTlsView;
        public final TextView userNameView;
        /**
         * The account last bound to this row, replaced on each bind.
         */
        public AccountConfigResponse.AccountConfig account;

        public EmailViewHolder(View view) {
            super(view);
            emailAddressView = view.findViewById(R.id.emailAddress);
            accountNameView = view.findViewById(R.id.accountName);
            accountTypeView = view.findViewById(R.id.accountType);
            userNameView = view.findViewById(R.id.userName);
            passwordView = view.findViewById(R.id.password);
            // Each id must exist in fragment_email. A missing id leaves a null view, and binding
            // would then throw.
            payloadCertificateUuidView = view.findViewById(R.id.payloadCertificateUUID);
            outAccountTypeView = view.findViewById(R.id.outaccountType);
            useCertificateView = view.findViewById(R.id.useCertificate);
            mailServerView = view.findViewById(R.id.mailServer);
            serverPortView = view.findViewById(R.id.serverPort);
            useTlsView = view.findViewById(R.id.useTLS);
            useSslView = view.findViewById(R.id.useSSL);
            inPayloadCertificateUuidView = view.findViewById(R.id.inpayloadCertificateUUID);
            inAccountTypeView = view.findViewById(R.id.inaccountType);
            inUseCertificateView = view.findViewById(R.id.inuseCertificate);
            inMailServerView = view.findViewById(R.id.inmailServer);
            inServerPortView = view.findViewById(R.id.inserverPort);
            inUseTlsView = view.findViewById(R.id.inuseTLS);
            inUseSslView = view.findViewById(R.id.inuseSSL);
        }

        @Override
        public String toString() {
            // Reports the email address currently shown.
            return super.toString() + " '" + emailAddressView.getText() + "'";
        }
    }
}
