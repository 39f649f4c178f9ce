// Starts the app's Parse backend on this machine: parse-server (from npm) on PostgreSQL, its
// live-query server on the same port, and the game's cloud functions (a stand-in) from cloud/.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = 1337;

const config = {
  appId: 'cricketGangs',
  clientKey: 'cricketGangsClientKey',
  masterKey: 'cricketGangsMasterKey',
  databaseURI: 'postgres://parse:parse@localhost:5432/parse',
  serverURL: `http://localhost:${port}/parse`,
  publicServerURL: `http://localhost:${port}/parse`,
  port,
  mountPath: '/parse',
  cloud: path.join(__dirname, 'cloud/main.js'),
  filesAdapter: new FSFilesAdapter(),
  // Users look each other up by name (friends, user search).
  enforcePrivateUsers: false,
  liveQuery: { classNames: ['UpdateFrequencyCounter'] },
  startLiveQueryServer: true,
};

async function main() {
  await ParseServer.startApp(config);
  // No client may create a class here: make ready the one the app writes itself.
  await fetch(`${config.serverURL}/schemas/Friends`, {
    method: 'POST',
    headers: { 'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey, 'Content-Type': 'application/json' },
    body: JSON.stringify({ fields: { userId: { type: 'String' }, friendId: { type: 'String' }, handShakeFlag: { type: 'String' } } }),
  });
  console.log(`parse-server ready on http://localhost:${port}/parse`);
}

main().catch(error => {
  console.error(error);
  process.exit(1);
});
